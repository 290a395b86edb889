/*
 * Read-only view of a client user's account id, user id and name.
 */
package com.fenvizo.xxs.client.net;

public interface XxsClientUser {

	String getAccountId();

	String getUserId();
	
	String getName();
	
}
