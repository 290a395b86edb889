/*
 * Immutable holder for a logged-in user's account id, user id and name; SimpleClient.login passes
 * the account id as the name too.
 */
package com.fenvizo.xxs.client.net;

/**
 * 已登录的用户
 */
public class SimpleClientUser implements XxsClientUser {

	private final String accountId;
	private final String userId;
	private final String name;

	public SimpleClientUser(String accountId, String userId, String name) {
		this.accountId = accountId;
		this.userId = userId;
		this.name = name;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getName() {
		return name;
	}
}
