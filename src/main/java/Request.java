/**
 * A request to the server or a reply from it: a type and fields separated by '&'.
 */
public final class Request {
	public final short type;
	public final String data;
	/** 0 new, -4 sending failed. */
	public int status = 0;

	public Request(short type, String data) {
		this.type = type;
		this.data = data;
	}

	public String getString(int index) {
		int start = 0;
		for (int i = 0; i < index; i++) {
			start = data.indexOf('&', start) + 1;
			if (start == 0) return "";
		}
		int end = data.indexOf('&', start);
		return end < 0 ? data.substring(start) : data.substring(start, end);
	}

	public int getInt(int index) {
		try {
			return Integer.parseInt(getString(index));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
