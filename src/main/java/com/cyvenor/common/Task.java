/*
 * Base for queued work: subclasses implement execute, and tasks order by ascending sequence
 * number.
 */
package com.cyvenor.common;

public abstract class Task implements Comparable {

	private long sequence;
	
    public abstract void execute();
    
    protected void setSequence(long sequence) {
    	this.sequence = sequence;
    }

    protected long getSequence() {
    	return sequence;
    }
    
    public int compareSequence(Task t) {
    	return Long.compare(sequence, t.sequence);
    }
    
    /**
     * Casts its argument, so comparing with a non-Task throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
    	return compareSequence((Task)another);
    }
}
