package com.renroza.bsafe.base;

public interface BaseDetailFragmentInterface {

	
	/**
	 * Add Fields validators using this method
	 */
	public void addValidators();
}
