/*
 * Kinds of field that the BaseFields factories pair with an SQL type or a relation object.
 */
package com.renroza.bsafe.base;

/**
 * Field Enumerated Types
 *
 */
public enum FieldsEnum {

	DATE,
	IMAGE,
	BOOLEAN,
	TEXT,
	INTEGER,
	FLOAT,
	MANYTOMANY,
	MANYTOONE,
	ONETOMANY,
	PHONE,
	EMAIL,
	VARCHAR,
	SELECTION,
	STATE,
	ZIPCODE,
	LOCATION

}
