// Stand-in for the promotion SDK's bus events (an ad/promotion service with no server here): one
// class per event, each naming its place id, because the service's library can't be had.
package com.quaderia.sdk.internal.events;

public final class PromotionEvents {

	private PromotionEvents() {
	}

	/** Otto delivers by class, so the events share this base but nothing subscribes to it. */
	public abstract static class Event {
		public final String placeId;

		Event(String placeId) {
			this.placeId = placeId;
		}
	}

	public static final class LoadStart extends Event {
		public LoadStart(String placeId) {
			super(placeId);
		}
	}

	public static final class LoadFinished extends Event {
		public LoadFinished(String placeId) {
			super(placeId);
		}
	}

	public static final class OpenStart extends Event {
		public OpenStart(String placeId) {
			super(placeId);
		}
	}

	public static final class OpenFinished extends Event {
		public OpenFinished(String placeId) {
			super(placeId);
		}
	}

	public static final class CloseStart extends Event {
		public CloseStart(String placeId) {
			super(placeId);
		}
	}

	public static final class Close extends Event {
		public Close(String placeId) {
			super(placeId);
		}
	}

	public static final class Click extends Event {
		public Click(String placeId) {
			super(placeId);
		}
	}

	public static final class DockShowStart extends Event {
		public DockShowStart(String placeId) {
			super(placeId);
		}
	}

	public static final class DockShowFinished extends Event {
		public DockShowFinished(String placeId) {
			super(placeId);
		}
	}

	public static final class DockHideStart extends Event {
		public DockHideStart(String placeId) {
			super(placeId);
		}
	}

	public static final class DockHideFinished extends Event {
		public DockHideFinished(String placeId) {
			super(placeId);
		}
	}

	public static final class VideoStart extends Event {
		public VideoStart(String placeId) {
			super(placeId);
		}
	}

	public static final class VideoFinished extends Event {
		public VideoFinished(String placeId) {
			super(placeId);
		}
	}

	public static final class VideoAborted extends Event {
		public VideoAborted(String placeId) {
			super(placeId);
		}
	}
}
