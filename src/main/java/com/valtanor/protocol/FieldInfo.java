package com.valtanor.protocol;

final public class FieldInfo {
	public String name;
	public String value;
	public String unit;
	public String type;

	private FandangoMessage schema;

	public FieldInfo(FandangoMessage schema){
		this.schema = schema;
	}
}
