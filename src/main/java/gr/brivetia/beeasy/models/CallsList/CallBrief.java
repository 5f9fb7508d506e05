package gr.brivetia.beeasy.models.CallsList;

import gr.brivetia.beeasy.models.Phonecall;

/**
 * One call row of the calls list: the same row as Phonecall, under the name the list uses.
 */
public class CallBrief extends Phonecall {

    public CallBrief() {
    }
}
