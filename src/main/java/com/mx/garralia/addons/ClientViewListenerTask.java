/*
 * Runnable that tells the client view's listener the stored progress value along with whether the
 * view is inactive.
 */
package com.mx.garralia.addons;

final class ClientViewListenerTask implements Runnable
{
	final MxAddonsListClientView	owner;
	final int						position;


	ClientViewListenerTask(MxAddonsListClientView pOwner, int p)
	{
		owner = pOwner;
		position = p;
	}

	public final void run()
	{
		// The second argument is the negation of isActive().
		owner.getClientViewListener().onProgress(position, !owner.isActive());
	}

}
