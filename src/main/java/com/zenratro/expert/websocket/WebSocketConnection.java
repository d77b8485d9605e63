/*
 * Holds at most one connection at a time. connect checks the URI and starts a reader thread, which
 * opens the socket, performs the HTTP upgrade handshake, publishes mOut and then loops over
 * incoming frames until a close or an error. All writes go through send, serialized on the
 * stream's lock; sendTextMessage and disconnect queue theirs on a single-thread executor. mSocket
 * marks a connection in progress and mOut an open one. The reader's finally block clears both and
 * posts one onClose per started reader, with mDisconnecting choosing code 1000 over the error.
 */
package com.zenratro.expert.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 最小的 WebSocket (RFC 6455) 文本客户端, 只支持 ws://. 读在自己的线程, 写在一个写线程,
 * 回调都发到主线程. 断开后可再 connect; reconnect 只在不是主动 disconnect 时重连.
 */
public class WebSocketConnection {
	/**
	 * Appended to the client key. The Base64 of SHA-1(key + GUID) must equal the server's
	 * Sec-WebSocket-Accept.
	 */
	private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int OP_TEXT = 0x1, OP_BINARY = 0x2, OP_CLOSE = 0x8, OP_PING = 0x9, OP_PONG = 0xA;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	/**
	 * At most one thread, created on demand and ended after 5 idle seconds. The unbounded queue
	 * keeps frames in the order they were submitted.
	 */
	private final ExecutorService mWriter = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final SecureRandom mRandom = new SecureRandom();
	private String mUri;
	private WebSocketConnectionHandler mHandler;
	/** 当前连接 (连接中也算), 结束后为 null */
	private volatile Socket mSocket;
	/** 握手成功后才有 */
	private volatile OutputStream mOut;
	private volatile boolean mDisconnecting;

	public synchronized void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException {
		// mSocket stays set from connect until the reader thread ends, so a second connect fails
		// while connecting or connected.
		if (mSocket != null) {
			throw new WebSocketException("already connected");
		}
		final URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException e) {
			throw new WebSocketException("invalid uri: " + wsUri);
		}
		// Rejects wss and every other scheme; the reader only speaks plain TCP.
		if (!"ws".equals(uri.getScheme()) || uri.getHost() == null) {
			throw new WebSocketException("only ws:// is supported: " + wsUri);
		}
		mUri = wsUri;
		mHandler = handler;
		mDisconnecting = false;
		// Assigned before the thread starts, so connect and reconnect see the connection at once.
		final Socket socket = mSocket = new Socket();
		final WebSocketConnectionHandler h = handler;
		new Thread("WebSocketReader") {
			@Override
			public void run() {
				read(socket, uri, h);
			}
		}.start();
	}

	/** 关闭连接 (发 close 帧后断开), 之后 onClose 仍会回调一次 */
	public void disconnect() {
		// Set first, so the reader, whose blocked read fails once the socket closes, reports code
		// 1000 rather than the exception.
		mDisconnecting = true;
		final Socket socket = mSocket;
		final OutputStream out = mOut;
		if (socket != null) {
			mWriter.execute(new Runnable() {
				@Override
				public void run() {
					// During the handshake there is no stream yet, so the socket is only closed.
					if (out != null) {
						send(out, OP_CLOSE, new byte[] { 0x03, (byte) 0xe8 });
					}
					close(socket);
				}
			});
		}
	}

	public boolean isConnected() {
		// True only between a successful handshake and the reader's cleanup.
		return mOut != null;
	}

	/** 用上次的地址和回调重连; 已连接或已主动断开时返回 false */
	public synchronized boolean reconnect() {
		// mDisconnecting stays true after disconnect until the next connect, so reconnect does
		// nothing after a deliberate disconnect.
		if (mUri == null || mDisconnecting || mSocket != null) {
			return false;
		}
		try {
			connect(mUri, mHandler);
			return true;
		} catch (WebSocketException e) {
			return false;
		}
	}

	/** 未连接时丢弃 */
	public void sendTextMessage(String payload) {
		final OutputStream out = mOut;
		// Encoding happens on the caller's thread. Only the write is queued.
		final byte[] data = payload.getBytes(UTF8);
		if (out != null) {
			mWriter.execute(new Runnable() {
				@Override
				public void run() {
					send(out, OP_TEXT, data);
				}
			});
		}
	}

	private void read(Socket socket, URI uri, final WebSocketConnectionHandler h) {
		// These defaults are reported when the stream ends or fails without a close frame.
		int code = 1006;
		String reason = "connection lost";
		try {
			int port = uri.getPort() < 0 ? 80 : uri.getPort();
			socket.connect(new InetSocketAddress(uri.getHost(), port), 15000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			OutputStream out = socket.getOutputStream();
			byte[] nonce = new byte[16];
			mRandom.nextBytes(nonce);
			String key = Base64.encodeToString(nonce, Base64.NO_WRAP);
			String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
			path += uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
			// The Host header carries the port only when the URI names one.
			out.write(("GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + (uri.getPort() < 0 ? "" : ":" + port)
					+ "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: " + key
					+ "\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes(UTF8));
			out.flush();
			String status = readLine(in), accept = null;
			// Reads header lines up to the blank line that ends the response. Only the accept
			// value is kept.
			for (String header; !(header = readLine(in)).isEmpty();) {
				if (header.toLowerCase(Locale.US).startsWith("sec-websocket-accept:")) {
					accept = header.substring(header.indexOf(':') + 1).trim();
				}
			}
			String expected = Base64.encodeToString(
					MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(UTF8)), Base64.NO_WRAP);
			// The status must be HTTP/1.1 101. The return goes through finally with code 1002.
			if (!status.matches("HTTP/1\\.1 101\\b.*") || !expected.equals(accept)) {
				code = 1002;
				reason = "handshake failed: " + status;
				return;
			}
			// Publishing mOut makes isConnected true and lets sends through.
			mOut = out;
			mMain.post(new Runnable() {
				@Override
				public void run() {
					h.onOpen();
				}
			});
			// Collects fragments until a frame with the FIN bit. type keeps the first frame's
			// opcode, since continuation frames carry opcode 0.
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			int type = OP_TEXT;
			while (true) {
				int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte(), opcode = b0 & 0x0f;
				long length = b1 & 0x7f;
				// Length 126 means a 16-bit length follows; 127 means a 64-bit one.
				if (length == 126) {
					length = in.readUnsignedShort();
				} else if (length == 127) {
					length = in.readLong();
				}
				byte[] mask = new byte[4];
				// Server frames normally carry no mask. The mask then stays zero and the XOR below
				// leaves data unchanged.
				if ((b1 & 0x80) != 0) {
					in.readFully(mask);
				}
				byte[] data = new byte[(int) length];
				in.readFully(data);
				for (int i = 0; i < data.length; i++) {
					data[i] ^= mask[i % 4];
				}
				if (opcode == OP_CLOSE) {
					// A close payload starts with a 2-byte big-endian code, then an optional UTF-8
					// reason. With no payload the code is 1005.
					code = data.length >= 2 ? (data[0] & 0xff) << 8 | data[1] & 0xff : 1005;
					reason = data.length > 2 ? new String(data, 2, data.length - 2, UTF8) : "closed by server";
					// The server's close is answered with an empty close frame before the loop
					// ends.
					send(out, OP_CLOSE, new byte[0]);
					return;
				} else if (opcode == OP_PING) {
					// A ping is answered on the reader thread with the same payload. Pongs are
					// ignored.
					send(out, OP_PONG, data);
				} else if (opcode != OP_PONG) {
					type = opcode == 0 ? type : opcode;
					message.write(data);
					if ((b0 & 0x80) != 0) {
						final byte[] payload = message.toByteArray();
						message.reset();
						// Only text and binary messages are delivered; messages of any other type
						// are dropped.
						if (type == OP_TEXT) {
							mMain.post(new Runnable() {
								@Override
								public void run() {
									h.onTextMessage(new String(payload, UTF8));
								}
							});
						} else if (type == OP_BINARY) {
							mMain.post(new Runnable() {
								@Override
								public void run() {
									h.onBinaryMessage(payload);
								}
							});
						}
					}
				}
			}
		} catch (Exception e) {
			// disconnect closes the socket, so the blocked read throws; mDisconnecting turns that
			// into a normal 1000 close.
			if (mDisconnecting) {
				code = 1000;
				reason = "disconnected";
			} else {
				reason = e.toString();
			}
		} finally {
			// mOut is cleared first so isConnected turns false early. mSocket is cleared last,
			// which lets a new connect or reconnect proceed.
			mOut = null;
			close(socket);
			mSocket = null;
			final int c = code;
			final String r = reason;
			mMain.post(new Runnable() {
				@Override
				public void run() {
					h.onClose(c, r);
				}
			});
		}
	}

	/** 发一帧 (客户端帧都加掩码); 出错时由读线程发现断线 */
	private void send(OutputStream out, int opcode, byte[] data) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		// The FIN bit is always set, so every message goes out as a single frame.
		frame.write(0x80 | opcode);
		if (data.length < 126) {
			// 0x80 sets the mask bit, which every client frame carries.
			frame.write(0x80 | data.length);
		} else if (data.length < 65536) {
			frame.write(0x80 | 126);
			frame.write(data.length >> 8);
			frame.write(data.length);
		} else {
			frame.write(0x80 | 127);
			for (int shift = 56; shift >= 0; shift -= 8) {
				// Example: a 70000-byte payload writes four zero bytes, then 0x00 0x01 0x11 0x70.
				frame.write(shift > 24 ? 0 : data.length >>> shift);
			}
		}
		byte[] mask = new byte[4];
		mRandom.nextBytes(mask);
		frame.write(mask, 0, 4);
		for (int i = 0; i < data.length; i++) {
			frame.write(data[i] ^ mask[i % 4]);
		}
		// Locking the stream keeps frames from the writer and the reader thread from interleaving.
		synchronized (out) {
			try {
				out.write(frame.toByteArray());
				out.flush();
			} catch (IOException e) {
				// 读线程会因断线结束并回调 onClose
			}
		}
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		// Reads one byte at a time as a char. CR is dropped and LF ends the line.
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("connection closed during handshake");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// 已关闭
		}
	}
}
