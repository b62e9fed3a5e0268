package com.jalsanor.app.model;

/**
 * Gotye 用户（仅作为列表类型使用）
 */
public class CGotyeUser {
}
