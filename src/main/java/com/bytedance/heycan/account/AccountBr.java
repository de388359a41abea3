/*
 * Integer variable ids that the account bindings compare against in setVariable to choose which
 * setter runs.
 */
package com.bytedance.heycan.account;

public class AccountBr {
  public static final int securityBr = 3;

  public static final int avatarBr = 8;
}
