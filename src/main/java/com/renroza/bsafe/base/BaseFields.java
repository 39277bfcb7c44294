/*
 * Defines table columns for the ORM layer. Each static factory pairs a column type with a
 * FieldsEnum kind and, optionally, a default value. For plain columns the type is an SQL fragment
 * padded with spaces, such as " INTEGER ". For relations it is an OEManyToMany, OEManyToOne or
 * OEOneToMany object built from the db argument. That argument is cast to OEDBHelper, or to
 * OEDatabase for oneToMany, so passing another type throws ClassCastException.
 */
package com.renroza.bsafe.base;

import com.renroza.bsafe.base.orm.OEDBHelper;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEManyToMany;
import com.renroza.bsafe.base.orm.OEManyToOne;
import com.renroza.bsafe.base.orm.OEOneToMany;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseFields {

	/**
	 * Holds either the padded SQL type string or a relation object, depending on which factory
	 * built it.
	 */
	public Object mType ;

	public Object mFieldType ;

	/**
	 * Stays null when the two-argument constructor is used, as the relation factories without a
	 * default do.
	 */
	public Object mDefaultValue = null;

	public BaseFields(Object Type, Object FieldType)
	{
		this.mType = Type ;

		this.mFieldType = FieldType ;
	}

	public BaseFields(Object Type, Object FieldType, Object defaultValue)
	{
		this.mType = Type ;

		this.mFieldType = FieldType ;

		this.mDefaultValue = defaultValue ;
	}

	public static BaseFields varchar(int size) {
		// For example, varchar(20) gives " VARCHAR(20) " with an empty-string default.
		return new BaseFields(" VARCHAR("+size+") ", FieldsEnum.VARCHAR, "");
	}

	public static BaseFields varchar(int size, String DefaultValue) {
		return new BaseFields(" VARCHAR("+size+") ", FieldsEnum.VARCHAR, DefaultValue);
	}

	/**
	 * returns varchar max size 45
	 * @param DefaultValue
	 * @return
	 */
	public static BaseFields varchar(String DefaultValue) {
		return new BaseFields(" VARCHAR(45) ", FieldsEnum.VARCHAR, DefaultValue);
	}

	public static BaseFields Selection(List<SpinnerObject> list) {
		// The option list is stored as the default value, so callers read the choices through
		// getDefaultValue().
		return new BaseFields(" VARCHAR(30) ", FieldsEnum.SELECTION, list);
	}

	public static BaseFields email() {
		return new BaseFields(" VARCHAR(30) ", FieldsEnum.EMAIL, "");
	}

	public static BaseFields phone() {
		// Phone numbers are stored as an INTEGER column with default 0.
		return new BaseFields(" INTEGER ", FieldsEnum.PHONE, 0);
	}
	
	public static BaseFields phone( int DefaultValue) {
		return new BaseFields(" INTEGER ", FieldsEnum.PHONE, DefaultValue);
	}
	
	public static BaseFields zipcode( ) {
		return new BaseFields(" INTEGER ", FieldsEnum.ZIPCODE, 0);
	}

	public static BaseFields date() {
		// The default is the time this factory is called, formatted like "2000-01-31 13:05:00",
		// which is 19 characters and fits VARCHAR(25).
		DateFormat dftime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date today = Calendar.getInstance().getTime();
		String CreateTime = dftime.format(today);
		return new BaseFields(" VARCHAR(25) ", FieldsEnum.DATE, CreateTime);
	}

	public static BaseFields date(String DefaultValue) {
		return new BaseFields(" VARCHAR(25) ", FieldsEnum.DATE, DefaultValue);
	}

	public static BaseFields integer() {
		return new BaseFields(" INTEGER ", FieldsEnum.INTEGER, 0);
	}

	/**
	 *
	 * @param  size
	 * @param	defaultvalue
	 * @return
	 */
	public static BaseFields integer( int size, int defaultvalue) {
		// A size of 0 means no width: integer(0, 1) gives " INTEGER " and integer(5, 1) gives "
		// INTEGER(5) ", both with default 1.
		return size == 0 ? new BaseFields(" INTEGER ", FieldsEnum.INTEGER, defaultvalue) :
			new BaseFields(" INTEGER("+size+") ", FieldsEnum.INTEGER, defaultvalue);
	}

	public static BaseFields integer(int size) {
		return new BaseFields(" INTEGER("+size+") ", FieldsEnum.INTEGER, 0);
	}

	public static BaseFields numeric() {
		// The FLOAT kind maps to a DOUBLE column. This overload stores a Double default of 0.0,
		// while numeric(Float) stores the Float it is given.
		return new BaseFields(" DOUBLE ", FieldsEnum.FLOAT, 0.0);
	}

	public static BaseFields numeric(Float DefaultValue) {
		return new BaseFields(" DOUBLE ", FieldsEnum.FLOAT, DefaultValue);
	}

	public static BaseFields bool() {
		return new BaseFields(" BOOL ", FieldsEnum.BOOLEAN, false);
	}

	public static BaseFields bool(boolean DefaultValue) {
		return new BaseFields(" BOOL ", FieldsEnum.BOOLEAN, DefaultValue);
	}

	public static BaseFields text() {
		return new BaseFields(" TEXT ", FieldsEnum.TEXT, "");
	}

	public static BaseFields text(String DefaultValue) {
		return new BaseFields(" TEXT ", FieldsEnum.TEXT, DefaultValue);
	}

	public static BaseFields blob() {
		// Blob columns are tagged with the IMAGE kind.
		return new BaseFields(" BLOB ", FieldsEnum.IMAGE, "");
	}

	public static BaseFields blob(String DefaultValue) {
		return new BaseFields(" BLOB ", FieldsEnum.IMAGE, DefaultValue);
	}

	public static BaseFields manyToMany(Object db, String tableName, String myColumn, String referenceColumn) {
		// Builds the many-to-many relation from the join table name and the two columns linking
		// this table and the referenced one.
		return new BaseFields(new OEManyToMany((OEDBHelper)db, tableName, myColumn, referenceColumn) , FieldsEnum.MANYTOMANY);
	}

	public static BaseFields manyToOne(Object db ) {
		return new BaseFields(new OEManyToOne((OEDBHelper)db), FieldsEnum.MANYTOONE);
	}

	public static BaseFields manyToOne(Object db, int DefaultValue) {
		return new BaseFields(new OEManyToOne((OEDBHelper)db), FieldsEnum.MANYTOONE, DefaultValue);
	}

	public static BaseFields manyToOne(Object db, String parentColumnName, String childColumnName) {
		return new BaseFields(new OEManyToOne((OEDBHelper)db, parentColumnName, childColumnName), FieldsEnum.MANYTOONE);
	}

	public static BaseFields oneToMany(Object db , String refTableColumnName){
		// Unlike the other relation factories, this one casts db to OEDatabase.
		return new BaseFields(new OEOneToMany((OEDatabase) db, refTableColumnName), FieldsEnum.ONETOMANY);
	}

	public static BaseFields state( Object db) {
		// A state column uses the same many-to-one relation object but is tagged STATE instead of
		// MANYTOONE.
		return new BaseFields(new OEManyToOne((OEDBHelper)db), FieldsEnum.STATE);
	}

	public static BaseFields location() {
		// A location is a single DOUBLE column with default 0.0, tagged LOCATION.
		return new BaseFields(" DOUBLE ", FieldsEnum.LOCATION, 0.0);
	}

	public Object getmType() {
		return mType;
	}

	public void setmType(Object mType) {
		this.mType = mType;
	}

	public Object getmFieldType() {
		return mFieldType;
	}

	public void setmFieldType(Object mFieldType) {
		this.mFieldType = mFieldType;
	}

	/**
	 * Returns null for the relation factories that take no default.
	 */
	public Object getDefaultValue() {
		return mDefaultValue;
	}
}
