package com.fenvatia.im.model.Enterprise;

/**
 * 与 com.fenvatia.gate.httptools.XMLFunctions 相同
 */
public class XMLFunctions extends com.fenvatia.gate.httptools.XMLFunctions {
}
