/*
 * Stand-in for Rong IM's client library (io.rong.imlib, 1.x API), which no registry serves.
 * There is no chat server here: only the types and members this app uses.
 */
package io.rong.imlib;

public class RongIMClient {

	public interface ConnectCallback {
		void onSuccess(String userId);

		void onError(ErrorCode errorCode);

		enum ErrorCode {
			/** no chat server can be reached */
			SERVER_UNAVAILABLE
		}
	}

	public static class UserInfo {
		private final String userId;
		private final String name;

		public UserInfo(String userId, String name, String portraitUri) {
			this.userId = userId;
			this.name = name;
		}

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}
	}

	public static class Group {
		private final String name;

		public Group(String id, String name, String portraitUri) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
