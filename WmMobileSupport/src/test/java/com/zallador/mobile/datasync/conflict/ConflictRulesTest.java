/*
 * Checks the conflict filters and the resolvers case by case. Each filter takes two messages and
 * answers NO_CONFLICT, CONFLICT or UNRESOLVABLE. Each resolver takes the input, the store copy and
 * the backend copy and returns one of them, sometimes with data filled from the backend, or null
 * when it cannot resolve. data and msg build messages under the MSC name msc with a single city
 * field.
 */
package com.zallador.mobile.datasync.conflict;

import static com.zallador.mobile.datasync.conflict.ConflictResolver.ConflictLocation.CONFLICT;
import static com.zallador.mobile.datasync.conflict.ConflictResolver.ConflictLocation.NO_CONFLICT;
import static com.zallador.mobile.datasync.conflict.ConflictResolver.ConflictLocation.UNRESOLVABLE;
import static com.zallador.mobile.datasync.store.Action.CREATE;
import static com.zallador.mobile.datasync.store.Action.DELETE;
import static com.zallador.mobile.datasync.store.Action.UPDATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.store.Action;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import org.junit.Test;

/** The conflict filters and the four resolvers, at their tables of cases. */
public class ConflictRulesTest {

	private static IData data(String city) {
		IData data = IDataFactory.create();
		IDataUtil.put(data.getCursor(), "city", city);
		return data;
	}

	private static SyncMessage msg(String uid, Action action, long version, IData data) {
		SyncMessage msg = new SyncMessage(uid, "msc");
		msg.setChangeType(action);
		msg.setVersion(version);
		msg.setData(data);
		return msg;
	}

	@Test
	public void stabilityFilterComparesTheSyncStoreWithTheBackend() {
		// The arguments are the store copy and the backend copy. Both absent, or the same uid with
		// equal data, is stable. Different data, a different uid, or a row held by only one side
		// is unresolvable, except a stored DELETE with no backend row.
		StabilityFilter f = new StabilityFilter();
		assertEquals(NO_CONFLICT, f.filter(null, null));
		assertEquals(NO_CONFLICT, f.filter(msg("1", UPDATE, 1, data("Berlin")), msg("1", null, 0, data("Berlin"))));
		assertEquals(UNRESOLVABLE, f.filter(msg("1", UPDATE, 1, data("Berlin")), msg("1", null, 0, data("Paris"))));
		assertEquals(UNRESOLVABLE, f.filter(msg("1", UPDATE, 1, data("Berlin")), msg("2", null, 0, data("Berlin"))));
		assertEquals(UNRESOLVABLE, f.filter(null, msg("1", null, 0, data("Berlin"))));
		assertEquals(NO_CONFLICT, f.filter(msg("1", DELETE, 1, null), null));
		assertEquals(UNRESOLVABLE, f.filter(msg("1", UPDATE, 1, data("Berlin")), null));
	}

	@Test
	public void strictActionFilterWeighsTheRequestAgainstTheStoredAction() {
		// The first argument is the request and the second the stored row. No request is
		// unresolvable. With nothing stored, only CREATE passes. Over a stored UPDATE or CREATE,
		// only CREATE conflicts. Over a stored DELETE, only CREATE passes. Differing uids are
		// unresolvable.
		StrictActionFilter f = new StrictActionFilter();
		assertEquals(UNRESOLVABLE, f.filter(null, msg("1", UPDATE, 1, null)));
		assertEquals(NO_CONFLICT, f.filter(msg("1", CREATE, 1, null), null));
		assertEquals(CONFLICT, f.filter(msg("1", UPDATE, 1, null), null));
		assertEquals(CONFLICT, f.filter(msg("1", DELETE, 1, null), null));
		assertEquals(CONFLICT, f.filter(msg("1", CREATE, 1, null), msg("1", UPDATE, 1, null)));
		assertEquals(NO_CONFLICT, f.filter(msg("1", UPDATE, 1, null), msg("1", CREATE, 1, null)));
		assertEquals(NO_CONFLICT, f.filter(msg("1", DELETE, 1, null), msg("1", UPDATE, 1, null)));
		assertEquals(NO_CONFLICT, f.filter(msg("1", CREATE, 1, null), msg("1", DELETE, 1, null)));
		assertEquals(CONFLICT, f.filter(msg("1", UPDATE, 1, null), msg("1", DELETE, 1, null)));
		assertEquals(CONFLICT, f.filter(msg("1", DELETE, 1, null), msg("1", DELETE, 1, null)));
		assertEquals(UNRESOLVABLE, f.filter(msg("1", UPDATE, 1, null), msg("2", UPDATE, 1, null)));
	}

	@Test
	public void versionFilters() {
		// AllowAll ignores version numbers entirely, and only a uid mismatch is unresolvable.
		VersionFilterAllowAll all = new VersionFilterAllowAll();
		assertEquals(NO_CONFLICT, all.filter(msg("1", UPDATE, 1, null), msg("1", UPDATE, 9, null)));
		assertEquals(NO_CONFLICT, all.filter(msg("1", UPDATE, 1, null), null));
		assertEquals(UNRESOLVABLE, all.filter(msg("1", UPDATE, 1, null), msg("2", UPDATE, 1, null)));
		// AllowFresh needs the request version to equal the stored one, so 4 against 5 conflicts.
		// Nothing stored passes, but no request with nothing stored is unresolvable.
		VersionFilterAllowFresh fresh = new VersionFilterAllowFresh();
		assertEquals(NO_CONFLICT, fresh.filter(msg("1", UPDATE, 5, null), msg("1", UPDATE, 5, null)));
		assertEquals(CONFLICT, fresh.filter(msg("1", UPDATE, 4, null), msg("1", UPDATE, 5, null)));
		assertEquals(NO_CONFLICT, fresh.filter(msg("1", UPDATE, 4, null), null));
		assertEquals(UNRESOLVABLE, fresh.filter(null, null));
	}

	@Test
	public void resolversKeepTheInputOrTheStoreCopy() {
		SyncMessage input = msg("1", UPDATE, 4, data("Rome"));
		SyncMessage backend = msg("1", null, 0, data("Berlin"));

		// A stale device version is a conflict only for the server-wins rules.
		SyncMessage store = msg("1", UPDATE, 5, data("Berlin"));
		// Input at version 4 against store 5, with store and backend data equal: both client rules
		// return the input object itself, and ServerWins returns the store object.
		assertSame(input, new ClientWins().resolve(input, store, backend));
		assertSame(store, new ServerWins().resolve(input, store, backend));
		assertSame(input, new ClientWinsSimple().resolve(input, store, backend));
		// The store copy here has no data, and ServerWinsSimple returns a message whose data shows
		// the backend city Berlin.
		SyncMessage simple = new ServerWinsSimple().resolve(input, msg("1", UPDATE, 5, null), backend);
		assertEquals("Berlin", IDataUtil.getString(simple.getData().getCursor(), "city"));

		// Creating over a live row is a conflict for all four; the simple rules take the backend data.
		SyncMessage create = msg("1", CREATE, 9, data("Rome"));
		// CREATE at version 9 over a stored row: both standard resolvers return the store object.
		assertSame(store, new ClientWins().resolve(create, store, backend));
		assertSame(store, new ServerWins().resolve(create, store, backend));
		SyncMessage bare = msg("1", UPDATE, 5, null);
		// ClientWinsSimple returns the store object itself and sets its data to the backend's own
		// IData object, as assertSame on getData shows.
		assertSame(bare, new ClientWinsSimple().resolve(create, bare, backend));
		assertSame(backend.getData(), bare.getData());

		// An update of a row that only the backend holds: the simple rules resolve it to the backend copy.
		assertSame(backend, new ClientWinsSimple().resolve(input, null, backend));
		assertSame(backend, new ServerWinsSimple().resolve(input, null, backend));

		// Stores that drifted apart cannot be resolved by the standard rules.
		SyncMessage drifted = msg("1", UPDATE, 1, data("Paris"));
		// The store holds Paris at version 1 while the backend holds Berlin, so both standard
		// resolvers return null instead of a message.
		assertNull(new ClientWins().resolve(input, drifted, backend));
		assertNull(new ServerWins().resolve(input, drifted, backend));
	}
}
