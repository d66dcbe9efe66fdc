package com.rentatix.aurasmasdk.tracking;

import com.rentatix.aurasmasdk.errors.RentatixException;

/**
 * A listener for handling on start and on stop events
 */
public interface RenderListener {

  /**
   * Called on start.
   * @throws RentatixException On errors while starting.
   */
  void onStart() throws RentatixException;

  /**
   * Called on stop.
   * @throws RentatixException On errors while stopping.
   */
  void onStop() throws RentatixException;
}
