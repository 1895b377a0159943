/*
 * Common serializable base for the app's data and response beans.
 */
package com.welnotia.print.base;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = -3487370318362864922L;
}
