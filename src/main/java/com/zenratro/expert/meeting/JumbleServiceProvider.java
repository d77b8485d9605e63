package com.zenratro.expert.meeting;

/**
 * Implementers decide how the PlumbleService instance is obtained and held.
 */
public interface JumbleServiceProvider {
	/**
	 * Returns a reference to the service for Activity to Service communication.
	 */
	PlumbleService getService();
}
