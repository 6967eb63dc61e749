/*
 * A serializable specification of one report data table: which IPOJO class to use, named query
 * parameters, and free-form string options. The maps start empty and the getters return them
 * directly, so callers fill them in place rather than through the setters.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.pojo.IPOJO;
import com.dalralin.backup.server.om.query.QueryParameter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EmailReportingDataTableSpec implements Serializable{
	static final long serialVersionUID = 1L;
	
	protected Class<? extends IPOJO<?,?,?>> dataTableClass;
	protected Map<String,QueryParameter<?>> parameterMap;
	protected Map<String,String> extendedOptions;
	
	public EmailReportingDataTableSpec() {
		// Starting with empty maps means the getters return a usable map unless a setter stores
		// null.
		this.parameterMap = new HashMap<String,QueryParameter<?>>();
		this.extendedOptions = new HashMap<String,String>();
	}

	public Class<? extends IPOJO<?, ?, ?>> getDataTableClass() {
		return dataTableClass;
	}
	public void setDataTableClass(Class<? extends IPOJO<?, ?, ?>> dataTableClass) {
		this.dataTableClass = dataTableClass;
	}
	public Map<String, QueryParameter<?>> getParameterMap() {
		return this.parameterMap;
	}
	/**
	 * Stores the caller's map reference rather than copying its entries.
	 */
	public void setParameters(Map<String, QueryParameter<?>> parameterMap) {
		this.parameterMap = parameterMap;
	}
	public Map<String, String> getExtendedOptions() {
		return this.extendedOptions;
	}
	public void setExtendedOptions(Map<String, String> extendedOptions) {
		this.extendedOptions = extendedOptions;
	}
}
