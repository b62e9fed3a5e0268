package com.jalsanor.app.model;

/**
 * Gotye 聊天室人数（仅作为列表类型使用）
 */
public class GotyeRoomNumModle {
}
