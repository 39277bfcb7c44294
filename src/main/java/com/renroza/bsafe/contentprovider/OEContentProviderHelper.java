/*
 * Contract for content providers to supply their authority string and content URI.
 */
package com.renroza.bsafe.contentprovider;

interface OEContentProviderHelper {

	public String authority();
	public String contentUri();
}
