package com.talvolix.mobil.connection.util;

/**
 * Shared enums. ApplicationState names the backend stage the app talks to; its name is stored in
 * the DTPLAYINTSTAGE preference and read back with valueOf, so the names are the stored values.
 */
public class Enums {

	public enum ApplicationState {
		PROD, TEST, REG, HOTFIX, DISASTER, PASSIVE, CFTEST
	}
}
