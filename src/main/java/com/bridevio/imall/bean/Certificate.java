/*
 * Holds a certificate list response: status and messages around a paged data block whose page list
 * carries each certificate's company, number, title, image, description, issue time and
 * association as strings.
 */
package com.bridevio.imall.bean;

import java.util.List;

public class Certificate {
	public String errmsg;
	public int status;
	public String info;
	public TData data;

	public class TData {
		public int page_size;
		public int page_count;
		/*
		 * id, company_name, cert_num, cert_title, cert_img, cert_desc,
		 * issue_time
		 */
		public List<TPage> page;

		public class TPage {
			public String id;
			public String company_name;
			public String cert_num;
			public String cert_title;
			public String cert_img;
			public String cert_desc;
			public String issue_time;
			public String association;

		}
	}
}
