/*
 * Column option flags. Each is a distinct power of two, so they combine with | and test with &;
 * for example, REQUIRED | FILTER is 12, and 12 & FILTER is non-zero.
 */
package com.renroza.bsafe.base;

public class FLAGS {


	public static final int NONE     	   = 0 ;

	public static final int NOT_SYNCABLE   = 1 ;

	public static final int NOT_VISIBLE    = 1 << 1 ;

	public static final int REQUIRED       = 1 << 2 ;

	public static final int FILTER         = 1 << 3 ;

	public static final int VALIDATE       = 1 << 4 ;

	public static final int UPLOAD_ONLY    = 1 << 5 ;

	public static final int DOWNLOAD_ONLY  = 1 << 6 ;

	public static final int LAZY_LOAD      = 1 << 7 ;

	public static final int GROUP_BY       = 1 << 8 ;





}
