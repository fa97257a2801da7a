/*
 * Holds one public, mutable country name.
 */
package com.calvivio.smaagent.model;

public class Country  {


    public String name;
}
