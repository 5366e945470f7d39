/*
 * Response wrapper holding an error code, a message and a list of problem types. Each type has an
 * id, a description and a choose flag.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 反馈问题类型（usercenter/get_feedback_problem_type，Gson 解析）
 */
public class FeedbackQuType {

	private int errcode;
	private String errmsg;
	private DataEntity data;

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private List<TypeListEntity> type_list;

		public List<TypeListEntity> getType_list() {
			return type_list;
		}

		public static class TypeListEntity {

			private int id;
			private String des;
			private boolean choose;

			public int getId() {
				return id;
			}

			public String getDes() {
				return des;
			}

			public boolean isChoose() {
				return choose;
			}

			/**
			 * choose has the only setter in this file; every other field can be set only by
			 * parsing.
			 */
			public void setChoose(boolean choose) {
				this.choose = choose;
			}
		}
	}
}
