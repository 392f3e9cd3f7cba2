/*
 * Receives parsed LinkInfo results. Producers such as ParseEntriesTask poll isStopped and stop
 * adding once it returns true.
 */
package app.tasks;

import app.model.LinkInfo;

public interface ResultCallback {
   void addResult(LinkInfo result);

   boolean isStopped();
}
