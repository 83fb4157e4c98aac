package com.misavio.bfsy.utils;

/**
 * 与 T 相同的工具 (BindCardActivity, BuyRoleActivity 以此名调用)
 */
public class Tools extends T {
}
