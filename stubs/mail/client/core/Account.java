/*
 * Stand-in for the mail library's mail message, written from the app's callers: header lines and
 * body lines, as read from a store or composed for sending.
 */
package mail.client.core;

import java.util.Vector;

public class Account
{
	Vector headers = new Vector();
	Vector body = new Vector();

	/** A new mail. */
	public Account(String from, String to, String subject)
	{
		addHeaderLine("From: " + from);
		addHeaderLine("To: " + to);
		addHeaderLine("Subject: " + subject);
	}

	/** A mail as read: header lines, folded ones joined, up to the first empty line, then the body. */
	Account(Vector lines)
	{
		this(lines, 0, lines.size());
	}

	Account(Vector lines, int start, int end)
	{
		int i = start;
		for (String line; i < end && (line = (String) lines.elementAt(i)).length() > 0; i++)
		{
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && headers.size() > 0)
				setHeaderLine(headers.size() - 1, headers.lastElement() + " " + line.trim());
			else addHeaderLine(line);
		}
		for (i++; i < end; i++) body.addElement(lines.elementAt(i));
	}

	/** The value of the first header of that name, whatever its case, or def. */
	public String getHeader(String name, String def)
	{
		int i = findHeader(name, 0);
		if (i < 0) return def;
		String line = (String) headers.elementAt(i);
		return line.substring(line.indexOf(':') + 1).trim();
	}

	/** The index of the first header line of that name from start on, or -1. */
	public int findHeader(String name, int start)
	{
		for (int i = start; i < headers.size(); i++)
		{
			String line = (String) headers.elementAt(i);
			if (line.indexOf(':') == name.length() && line.regionMatches(true, 0, name, 0, name.length())) return i;
		}
		return -1;
	}

	public void addHeaderLine(String line)
	{
		headers.addElement(line);
	}

	public void setHeaderLine(int i, String line)
	{
		headers.setElementAt(line, i);
	}

	public void removeHeaderLine(int i)
	{
		headers.removeElementAt(i);
	}

	public void setBody(String text)
	{
		body = split(text);
	}

	public int lineCount()
	{
		return body.size();
	}

	public String getLine(int i)
	{
		return (String) body.elementAt(i);
	}

	/** The display name of an address, or the address where it has none. */
	public static String decodeName(String from)
	{
		int lt = from.indexOf('<');
		String name = lt < 0 ? "" : from.substring(0, lt).trim();
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) name = name.substring(1, name.length() - 1);
		return name.length() > 0 ? name : address(from);
	}

	/** The bare address of "Name <address>" or of "address". */
	static String address(String text)
	{
		int lt = text.indexOf('<');
		int gt = text.indexOf('>', lt);
		return lt < 0 || gt < 0 ? text.trim() : text.substring(lt + 1, gt).trim();
	}

	/** The lines of a text, without their line ends. */
	static Vector split(String text)
	{
		Vector lines = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1)
			lines.addElement(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end));
		if (start < text.length()) lines.addElement(text.substring(start));
		return lines;
	}
}
