package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A pack of named PNG images, one entry after another: the name (writeUTF), the image's byte
 * count (an int) and its bytes.
 */
public class ResourcePack {
	public String path;
	public int limit = Integer.MAX_VALUE;

	public ResourcePack(String path) {
		this.path = path;
	}

	public void setLimit(int bytes) {
		limit = bytes;
	}

	/**
	 * Reads the pack from its start to the named image. An image over the limit, or a name the
	 * pack lacks, throws.
	 */
	public Image getImage(String name) throws IOException {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
		try {
			while (true) {
				String entry = dis.readUTF();
				int length = dis.readInt();
				if (entry.equals(name)) {
					if (length > limit) {
						throw new IOException("Image " + name + " is over the limit");
					}
					byte[] data = new byte[length];
					dis.readFully(data);
					return Image.createImage(data, 0, length);
				}
				dis.skipBytes(length);
			}
		} finally {
			dis.close();
		}
	}
}
