/*
 * Runs on each worker thread that ServerMatcher starts, looping until the matcher stops, is
 * interrupted or hits a fatal error. It counts down the owner's finished latch on every exit so
 * that stop() can wait for it. On each pass where an image is pending and the retry delay has
 * passed, it submits a MatchRequest; the owner's writeImage writes that request's body, so each
 * request uses up one queued image. A match fills the aura and trigger stores, records every id in
 * the matching cache, then persists that cache.
 */
package com.rentatix.aurasmasdk.matching;

import com.rentatix.aurasmasdk.Aura;
import com.rentatix.aurasmasdk.Link;
import com.rentatix.aurasmasdk.Trigger;
import com.rentatix.aurasmasdk.http.ServerType;
import com.rentatix.aurasmasdk.http.concurrency.RequestFuture;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

/**
 * Polls the real time buffer to get images for realtime image matching.
 */
final class MatchWorker implements Runnable {

	final ServerMatcher owner;
	
	MatchWorker(ServerMatcher owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		while (true) {
			
			// The stopped flag is checked only when nothing is pending, so images already queued
			// when stop() is called are still sent before the worker exits.
			if (!owner.hasPending()) {
				if (owner.stopped) {
					owner.finished.countDown();
					break;
				} else {
					try {
						Thread.sleep(650); // Wait until we have pending matches to process.
						continue;
					} catch (InterruptedException e) {
						owner.finished.countDown();
						break;
					}
				}
			} else {
				// check that we don't have to wait until the server's retry delay has elapsed.
				if (!owner.isRetryDue(System.currentTimeMillis())) {
					// There is no sleep here: the loop goes straight back to hasPending until
					// retryAfter is reached.
					continue;
				} else {
					MatchRequest request = new MatchRequest(owner);
					
					request.setServerType(ServerType.MATCH);
					request.setPath("");
					request.addQueryParam("includeModelData", Boolean.TRUE.toString());
					request.addQueryParam("includeDocs", Boolean.TRUE.toString());

					RequestFuture<MatchResult> future = owner.context.getHttpClient().submit(request);
					
					try {
						MatchResult match = future.get();
						
						if (match != null && match.hasMatches()) {
							for (Aura a : match.matchedAuras) {

								owner.context.getAuraStore().add(a);
								
								// We also want to add all of the the overlays embedded in this aura and preload them.
								for (Link l : a.getLinks()) {
									owner.context.getMatchingCache().addMatch(l.getOverlayId());
									owner.preloadOverlay(l.getOverlayId());
								}
								
								owner.context.getMatchingCache().addMatch(a.getId());
								
							}

							if (match.matchedTriggers != null) {
								for (Trigger t : match.matchedTriggers) {
									owner.context.getTriggerStore().add(t);
									owner.context.getMatchingCache().addMatch(t.getId());
								}
							}
							
							// Persisting clears the cache's dirty flag; an SQLException from it is
							// only logged and the loop goes on.
							owner.context.getMatchingCache().persist(owner.context.getDatabase());
						}
						
					} catch (SQLException e) {
						ServerMatcher.log.error("Error committing MatchingCache to DB:", e);
					} catch (InterruptedException e) {
						ServerMatcher.log.error("Matching interrupted error:", e);
						owner.finished.countDown();
						break;
					} catch (ExecutionException e) {
						// A retry exception moves retryAfter forward even when the error is not
						// fatal, which holds back the following submissions.
						owner.handleRetryDelay(e);
						if (ServerMatcher.isFatal(e)) {
							owner.finished.countDown();
							break;
						}
					} catch (Exception e) {
						ServerMatcher.log.error("Matching error:", e);
						owner.finished.countDown();
						break;
					}					
				}
			}
		}
		
	}
	
}
