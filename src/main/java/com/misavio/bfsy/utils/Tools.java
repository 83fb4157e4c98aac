package com.misavio.bfsy.utils;

/** 工具类 (T 的别名, BuyRoleActivity 用) */
public class Tools extends T {}
