package com.lanvitro.giroffo.net.bean;

/**
 * 测试用
 */
public class TestBean  {
}
