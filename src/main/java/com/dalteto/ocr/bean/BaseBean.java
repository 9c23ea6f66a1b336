/*
 * Empty base class offering only a public no-argument constructor.
 */
package com.dalteto.ocr.bean;

public class BaseBean {

    public BaseBean() {
    }

}
