#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the Android libraries (AARs) that
# maven-dependency-plugin copied to target/aar/{main,test}, puts their jars on the class paths,
# and runs Debian's aapt to make R (the app's and each library's that reads its own) and the
# resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
t=target
packages=()
unpack() { # $1: folder of .aar files, $2: where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ "$2" = "$t/classes" ] && [ -s "$d/R.txt" ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
}
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
unpack $t/aar/main $t/classes
unpack $t/aar/test $t/test-classes
res=()
for d in $t/aar/*/res; do res+=(-S "$d"); done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
