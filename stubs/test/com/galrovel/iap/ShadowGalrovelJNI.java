// Stand-in for the native game library "game" (the C++ game behind GalrovelJNI): a Robolectric shadow.
// A test queues the game's messages and analytics events here and reads what the Java side sent.
package com.galrovel.iap;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GalrovelJNI.class)
public class ShadowGalrovelJNI {
	private static final Queue<Integer> messages = new ConcurrentLinkedQueue<>();
	private static final Queue<String[]> events = new ConcurrentLinkedQueue<>();
	private static String[] event;
	public static final List<Integer> sent = new CopyOnWriteArrayList<>();

	public static void queueMessage(int message) {
		messages.add(message);
	}

	/** An event with a null label has state 1, else state 2. */
	public static void queueEvent(String name, String label) {
		events.add(new String[]{name, label});
	}

	@Implementation
	protected static int getMessage() {
		Integer message = messages.poll();
		return message == null ? 0 : message;
	}

	@Implementation
	protected static void sendMessage(int message) {
		sent.add(message);
	}

	@Implementation
	protected static int getEventState() {
		event = events.poll();
		return event == null ? 0 : event[1] == null ? 1 : 2;
	}

	@Implementation
	protected static String getEventString() {
		return event[0];
	}

	@Implementation
	protected static String getLabelString() {
		return event[1];
	}

	/** Called by each test before it starts. */
	public static void reset() {
		messages.clear();
		events.clear();
		event = null;
		sent.clear();
	}
}
