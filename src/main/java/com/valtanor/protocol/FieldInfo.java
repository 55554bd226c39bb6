/*
 * Holds one field's name, value, unit and type as strings, tied to its message.
 */
package com.valtanor.protocol;

final public class FieldInfo {
	public String name;
	public String value;
	public String unit;
	public String type;

	private FandangoMessage message;

	public FieldInfo(FandangoMessage message){
		this.message = message;
	}
}
