/*
 * Stand-in for the mail library's MIME decoder, written from the app's callers: the parts of a
 * multipart mail, and the decoded content of a single part (base64 or quoted-printable).
 */
package mail.client.core;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Vector;

public final class MimeBody
{
	private Account mail;
	private String type;
	private Vector parts = new Vector();
	private Vector text;

	public MimeBody(Account mail)
	{
		this.mail = mail;
		type = mail.getHeader("Content-Type", "text/plain");
		if (!contentType().startsWith("multipart/")) return;
		String boundary = "--" + param(type, "boundary");
		int start = -1;
		for (int i = 0; i < mail.lineCount(); i++)
		{
			String line = mail.getLine(i);
			if (!line.startsWith(boundary)) continue;
			if (start >= 0) parts.addElement(new MimeBody(new Account(mail.body, start, i)));
			if (line.startsWith(boundary + "--")) break;
			start = i + 1;
		}
	}

	/** The number of parts, 0 for a single-part body. */
	public int partCount()
	{
		return parts.size();
	}

	public MimeBody getPart(int i)
	{
		return (MimeBody) parts.elementAt(i);
	}

	/** type/subtype in lower case, without parameters. */
	public String contentType()
	{
		int semi = type.indexOf(';');
		return (semi < 0 ? type : type.substring(0, semi)).trim().toLowerCase();
	}

	public String fileName()
	{
		String name = param(mail.getHeader("Content-Disposition", ""), "filename");
		return name != null ? name : param(type, "name");
	}

	/** The decoded content. */
	public byte[] data()
	{
		StringBuffer raw = new StringBuffer();
		for (int i = 0; i < mail.lineCount(); i++) raw.append(i > 0 ? "\n" : "").append(mail.getLine(i));
		String encoding = mail.getHeader("Content-Transfer-Encoding", "7bit").toLowerCase();
		if (encoding.equals("base64")) return Base64.getMimeDecoder().decode(raw.toString());
		boolean qp = encoding.equals("quoted-printable");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length(); i++)
		{
			char c = raw.charAt(i);
			if (qp && c == '=' && i + 1 < raw.length() && raw.charAt(i + 1) == '\n') i++;
			else if (qp && c == '=' && i + 2 < raw.length())
			{
				out.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
				i += 2;
			}
			else out.write(c);
		}
		return out.toByteArray();
	}

	public int lineCount()
	{
		return text().size();
	}

	public String getLine(int i)
	{
		return (String) text().elementAt(i);
	}

	// The decoded text lines, in the part's charset.
	private Vector text()
	{
		if (text != null) return text;
		String charset = param(type, "charset");
		byte[] data = data();
		try
		{
			text = Account.split(new String(data, charset == null ? "ISO-8859-1" : charset));
		}
		catch (UnsupportedEncodingException e)
		{
			text = Account.split(new String(data));
		}
		return text;
	}

	// A parameter of a header value such as: text/plain; charset="utf-8"
	private static String param(String value, String name)
	{
		int at = value.toLowerCase().indexOf(name + "=");
		if (at < 0) return null;
		String v = value.substring(at + name.length() + 1).trim();
		if (v.startsWith("\"")) return v.substring(1, v.indexOf('"', 1));
		int end = v.indexOf(';');
		return (end < 0 ? v : v.substring(0, end)).trim();
	}
}
