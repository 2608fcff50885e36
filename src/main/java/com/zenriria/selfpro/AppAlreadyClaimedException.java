package com.zenriria.selfpro;

/**
 * App already claimed exception -  means that an app will not be again claim as reward
 * 
 *
 */
public class AppAlreadyClaimedException extends Exception {

	/**
	 * serial id
	 */
	private static final long serialVersionUID = 7449863733031783291L;

}
