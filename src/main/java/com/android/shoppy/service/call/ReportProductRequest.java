/*
 * Wraps the id of a reported product into a one-pair parameter list for the shared AbstractRequest
 * machinery.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportProductRequest extends AbstractRequest {

	private String reportedProductId;

	public ReportProductRequest(String reportedProductId) {
		this.reportedProductId = reportedProductId;

	}

	public String getReportedProductId() {
		return reportedProductId;
	}

	public void setReportedProductId(String reportedProductId) {
		this.reportedProductId = reportedProductId;
	}

	@Override
	public List<NameValuePair> getRequestParams() {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// Reads the field at call time, so a value set through setReportedProductId after
		// construction is the one sent.
		list.add(new BasicNameValuePair("reportedProductId", reportedProductId));

		return list;
	}

}
