/*
 * Queues camera frames for server-side matching and hands them, oldest first, to MatchWorker
 * threads. Pixel data is appended to one shared IntBuffer, while a PendingImage holding its
 * timestamp, length and size goes into a timestamp-ordered queue. Consumers read that many ints
 * back from the front of the buffer, so the two are changed only under bufferLock. Producers call
 * submitImage, which waits briefly for room; the worker calls hasPending, then writeImage through
 * a MatchRequest. Images are accepted only after start(), and stop() waits on the finished latch
 * before clearing the queue and buffer.
 */
package com.rentatix.aurasmasdk.matching;

import android.graphics.Bitmap;
import android.os.Build;

import com.rentatix.rentatix4.organiser.AuraLoadCallback;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.errors.RentatixServerRetryException;
import com.rentatix.aurasmasdk.http.util.HttpConnection;
import com.rentatix.aurasmasdk.sync.InactiveContent;
import com.rentatix.aurasmasdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Collects images and submits them to the Matching server to see if they match any existing, known triggers.
 *
 */
public final class ServerMatcher {
	static final Logger log = new Logger("Matching");
	
	/** capacity of buffer holding RGB data for image requests. */
	private static final int RGB_STREAM_CAPACITY = (int)(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 393216.0 : 262144.0);
	
	/**
	 * Holds the pixels of all queued images back to back as ints; position marks the end of the
	 * written data, so puts append and reads use flip, get, compact.
	 */
	private final IntBuffer buffer;
	
	private final Queue<PendingImage> pending;

	/**
	 * Epoch milliseconds before which the worker sends no new request; 0 lets requests go at once.
	 */
	private volatile long retryAfter = 0;

	final RentatixContext context;
	
	private final int threadCount;
	
	private final Set<Thread> threads;
	
	private final ReentrantLock bufferLock = new ReentrantLock(true);
	
	private final ReentrantLock submitLock = new ReentrantLock(true);
	
	// semaphore is used to wake producers when buffer space may have been freed
	private final Semaphore spaceAvailable = new Semaphore(0);

	/**
	 * Counted down by each worker as it exits; start() replaces it with a latch of threadCount,
	 * and stop() waits on it.
	 */
	CountDownLatch finished;
	
	volatile boolean stopped = true;
	private boolean started = false;
	
	private final Runnable worker;
	
	private ServerMatcher(final RentatixContext context, IntBuffer buffer, Queue<PendingImage> pending) {
		this.worker = new MatchWorker(this);
		this.context = context;
		this.buffer = buffer;
		this.pending = pending;
		this.threads = new HashSet<Thread>();
		this.threadCount = 1;
		this.finished = new CountDownLatch(0);
	}
	
	public ServerMatcher(RentatixContext context) {
		// The queue grows as needed from an initial room for three entries; TimestampComparator
		// keeps the oldest image at its head.
		this(context, IntBuffer.allocate(RGB_STREAM_CAPACITY), new PriorityBlockingQueue<PendingImage>(3, new TimestampComparator()));
	}

	public final void start() {
		stopped = false;
		finished = new CountDownLatch(threadCount);
		
		started = true;
		
		for (int i = 0; i < threadCount; i++) {
			Thread thread = new Thread(worker);
			threads.add(thread);
			thread.start();
		}
		
	}

	public final void stop() throws InterruptedException {
		if (!stopped) {
			stopped = true;
			// The set is only cleared; the threads are not interrupted and leave by themselves
			// once they see stopped.
			threads.clear();
			// If the worker has not finished within a second, the thrown InterruptedException
			// leaves pending and buffer as they are.
			if (!finished.await(1000, TimeUnit.MILLISECONDS)) {
				throw new InterruptedException();
			}
			pending.clear();
			buffer.clear();
		}
	}
	
	final void preloadOverlay(String id) {
		// Preloading happens only when there are no settings or pre-download is not disabled, and
		// the device is on Wi-Fi.
		boolean preloadEnabled = context.getSettings() == null
				|| context.getSettings().isPreDownloadDisabled() == false;

		if (preloadEnabled && AuraLoadCallback.isOnWifi(context.getContext())) {
			context.getDownloadManager().preloadOverlay(id);
		}
	}

	/**
	 * True only when the cause is neither RentatixException nor UnknownHostException; true makes
	 * the worker exit.
	 */
	protected static boolean isFatal(ExecutionException e) {
		boolean thrown;
		if (e.getCause() instanceof RentatixException) {
			RentatixException ex = (RentatixException) e.getCause();
			log.error("Matching error type: " + ex.getErrorType(), ex);
			thrown = false;
		} else if (e.getCause() instanceof UnknownHostException) {
			log.warn("Matching error type: UnknownHost -- no network", e.getCause());
			thrown = false;
		} else {
			log.error("Matching execution error:", e);
			thrown = true;
		}
		return thrown;
	}
	
	protected final void handleRetryDelay(ExecutionException e) {
		if (e.getCause() instanceof RentatixServerRetryException) {
			RentatixServerRetryException ex = (RentatixServerRetryException) e.getCause();
			log.error("Matching error (retry) type: " + ex.getErrorType(), ex);
			long now = System.currentTimeMillis();
			// The server gives its delay in seconds; a delay of 30 sets retryAfter to now + 30000.
			long delay = TimeUnit.SECONDS.toMillis((ex).getRetryDelay());
			this.retryAfter = now + delay;
		}
	}

	protected final boolean isRetryDue(long now) {
		return now >= this.retryAfter;
	}

	public final void submitImage(int[] rgb, int w, int h) {
		try {
			if (!this.stopped) {
				enqueue(rgb, w, h);
			} else {
				log.warn("Called handleServerSideMatchRequest when shut down");
			}
		} catch (IllegalArgumentException e) {
			// enqueue throws this only for frames too large for the buffer; a frame that times out
			// waiting for room is dropped without a log.
			log.error("Error! Your phone has not allocated enough memory for us to do server side matching. Server side matching will not happen.");
		}
	}
	
	private void discardExpired() {
		
		boolean removed = false;

		try {
			
			bufferLock.lockInterruptibly();
			
			for (Iterator<PendingImage> i = pending.iterator(); i.hasNext();) {
				PendingImage p = i.next();
				// images queued for more than three seconds are dropped from the buffer.
				long time = System.currentTimeMillis();
				// For each expired entry, p.length ints are read off the front of the buffer and
				// thrown away before compacting, so the front of the buffer is treated as that
				// entry's data.
				if (time - p.timestamp > 3000) {
					buffer.flip();
					buffer.get(new int[p.length]);
					buffer.compact();
					i.remove();
					removed = true;
				}
			}
			
			bufferLock.unlock();
			
			if (removed) {
				spaceAvailable.release();
			}
			
		} catch (InterruptedException e) {
			log.error("Matching error:", e);
		} catch (IllegalMonitorStateException e) {
			log.error("Matching error:", e);
		}
	}
	
	private RawImage takeNext() {
		
		RawImage rs = null;
		
		try {
			
			bufferLock.lockInterruptibly();
			
			PendingImage p = pending.poll();
			if (p != null) {
				int[] raw = new int[p.length];
				// Example: with 100 ints written and an image of 60, flip sets limit 100 and
				// position 0, get reads ints 0 to 59, and compact moves the other 40 to the start
				// with position 40.
				buffer.flip();
				buffer.get(raw);
				buffer.compact();
				rs = new RawImage(raw, p.width, p.height);
			}
			// This is released even when the queue was empty, so a waiting producer always gets to
			// check again for room.
			spaceAvailable.release();
			
			bufferLock.unlock();
		
		} catch (InterruptedException e) {
			log.error("Matching error:", e);
		} catch (IllegalMonitorStateException e) {
			log.error("Matching error:", e);
		}
		
		return rs;
	}
	
	private boolean hasRoomFor(int length) {
		discardExpired();
		boolean ok = false;
		try {
			
			bufferLock.lockInterruptibly();
			
			// The test is strictly greater, so an image must leave at least one int free; with
			// 1000 ints free, a 1000-int image is refused.
			ok = buffer.remaining() > length;
			
			bufferLock.unlock();
			
		} catch (InterruptedException e) {
			log.error("Matching error:", e);
		} catch (IllegalMonitorStateException e) {
			log.error("Matching error:", e);
		}
		return ok;
	}

	/**
	 * drainPermits stops earlier frees from skipping the wait. Each tryAcquire waits up to 900 ms,
	 * and the whole wait ends 900 ms after submitTime; either limit returns false.
	 */
	private boolean enqueue(int[] rgb, int w, int h) throws IllegalArgumentException {
		
		// Such a frame could never fit, since hasRoomFor needs more free ints than the frame
		// holds.
		if (rgb.length >= RGB_STREAM_CAPACITY) {
			log.error("imageRGB.length: "+rgb.length + ", RGB_STREAM_CAPACITY: "+RGB_STREAM_CAPACITY);
			throw new IllegalArgumentException("Your image data is too big for our internal buffer.");
		}
		
		boolean enqueued = false;
		
		final long submitTime = System.currentTimeMillis();
		
		try {
			
			submitLock.lockInterruptibly();
			
			spaceAvailable.drainPermits();
			
			// A stop() during the wait ends this loop, and the check after it then skips storing
			// the frame.
			while (!hasRoomFor(rgb.length) && !stopped) {
				if (!spaceAvailable.tryAcquire(900, TimeUnit.MILLISECONDS)) {
					return false;
				} else if (System.currentTimeMillis() > submitTime + 900) {
					return false;
				}
			}
			
			if (!stopped) {
				
				try {
					bufferLock.lockInterruptibly();
					// Pixels and their queue entry are added under one lock so that the buffer
					// order and the queue order stay matched; submitLock lets only one producer
					// append at a time.
					buffer.put(rgb);
					pending.add(new PendingImage(submitTime, rgb.length,w,h));
					
					enqueued = true;
					bufferLock.unlock();
				} catch (InterruptedException e) {
					throw e;
				} catch (IllegalMonitorStateException e) {
					enqueued = false;
				}
			}

		} catch (InterruptedException e) {
			log.warn("Submit failed- server detection service probably shutting down.");
		} finally {
			try {
				// If lockInterruptibly on submitLock was itself interrupted, the lock is not held
				// and this unlock throws, which is only logged.
				submitLock.unlock();
			} catch (IllegalMonitorStateException e) {
				log.warn("Service may have broken.");
			}
		}
		return enqueued;
	}
	
	/**
	 * Writes the next queued image as JPEG to the connection and returns the number of bytes written.
	 */
	final int writeImage(HttpConnection connection) throws RentatixException, IOException {
		int rawNumBytes = 0;
		RawImage takenImage = takeNext();
		if(takenImage == null){
			throw new RentatixException("No data in Queue to process.", null, RentatixErrorType.PARAMETER_IS_NULL);
		} else {
			try {
				Bitmap bmp = Bitmap.createBitmap(takenImage.pixels, takenImage.width, takenImage.height, Bitmap.Config.ARGB_8888);
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The image is compressed to JPEG at quality 85, and Content-Length is set from
				// the compressed size before any body bytes are written.
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
				
				byte[] bytes = bos.toByteArray();
				connection.setHeader("Content-Length", Integer.toString(bytes.length));
				connection.getOutputStream().write(bytes);
				rawNumBytes = bytes.length;
				
				bmp.recycle();
			} catch (OutOfMemoryError e) {
				// The image has already left the queue, so on this path it is lost and 0 is
				// returned with nothing written.
				log.warn("Out of memory sending image to server for server side matching.");
			}
		}
		return rawNumBytes;
	}

	final boolean hasPending() {
		discardExpired();
		boolean hasPending = false;
		
		try {
			
			bufferLock.lockInterruptibly();
			hasPending = this.pending.size() > 0;
			bufferLock.unlock();
			
		} catch (InterruptedException e) {
			log.error("Matching error:", e);
		} catch (IllegalMonitorStateException e) {
			log.error("Matching error:", e);
		}
		
		return hasPending;
	}
	
	/**
	 * Leaves in each id list of c only the ids whose cache entry is missing or past its expiry,
	 * and removes those expired entries from the cache; ids whose entries are still valid are
	 * taken out of the list. Nothing changes when the cache is empty.
	 */
	public static void refreshCache(final MatchingCache matchingCache, final InactiveContent c) {
		if (c == null || matchingCache.size() == 0) {
			return ;
		}
		long nowTime = System.currentTimeMillis();

		if (c.auras != null) {
			matchingCache.evictExpired(c.auras, nowTime);
		}

		if (c.triggers != null) {
			matchingCache.evictExpired(c.triggers, nowTime);
		}

		if (c.overlays != null) {
			matchingCache.evictExpired(c.overlays, nowTime);
		}
	}
}
