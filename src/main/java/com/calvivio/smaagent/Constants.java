/*
 * Holds one public string constant that names a country.
 */
package com.calvivio.smaagent;

public class Constants {
	public static final String SA_COUNTRY = "South Africa";
}
