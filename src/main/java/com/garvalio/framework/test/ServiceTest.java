package com.garvalio.framework.test;

/**
 * 对Service层进行单元测试.
 */
public class ServiceTest extends TxManager{
}
