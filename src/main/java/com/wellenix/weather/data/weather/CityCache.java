/*
 * Keeps a tree of cities, with the root at level 0 and leaves at level 3; each node records the
 * last day it was refreshed, a hit count, a display order and a stale flag. The tree is read from
 * and written to JSON, and nodes that have no hits and a day outside the allowed window are
 * dropped while reading. A Parcel carries only the day, the city and the children. A hit recorded
 * on a node also counts for every ancestor, and sorting by hit count and then order drives
 * getLeavesSorted.
 */
package com.wellenix.weather.data.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellenix.weather.data.TimeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CityCache implements Parcelable, Comparable {

	public final static CityCache EMPTY = new CityCache(0, null, null);
	public final static Parcelable.Creator CREATOR = new CityCacheParcelCreator();

	/**
	 * today() subtracts this from the whole days since the epoch, so every stored day is relative
	 * to it.
	 */
	private final static int BASE_DAY = 15372;
	/**
	 * A node with no hits expires when its day is more than this many days before today, or lies
	 * after today; e.g. today 100 and day 93 give an offset of 7, so the node is expired.
	 */
	private static final int MAX_GAP_DAYS = 6;

	private City city;
	private int day, order, count;
	private boolean stale;
	private ArrayList<CityCache> children;
	private CityCache parent;

	public CityCache(int level, String code, String name) {
		this.day = today();
		this.parent = null;
		this.city = new City(level, code, name);
	}

	CityCache(City c) {
		this.day = today();
		this.parent = null;
		this.city = c;
	}

	/**
	 * Level is not stored in the JSON: it is one more than the parent's level, or 0 at the root.
	 * The same today value is passed down to every child, so one parse uses a single date.
	 */
	private CityCache(CityCache parent, int today, JSONObject jo)
			throws JSONException {
		this.parent = parent;
		this.day = jo.getInt("t");

		final String code = jo.getString("c");
		final String name = jo.getString("n");

		final int level = (null == parent) ? 0 : parent.city.getLevel() + 1;
		this.city = new City(level, code, name);

		this.stale = jo.optInt("f", 0) > 0;
		this.count = jo.optInt("p");
		this.order = jo.optInt("i");

		final JSONArray items = jo.optJSONArray("s");
		if (null != items && items.length() > 0) {
			final int n = items.length();
			final ArrayList<CityCache> valid = new ArrayList<CityCache>(n);

			for (int i = 0; i < n; i++) {
				final CityCache c = new CityCache(this, today,
						items.getJSONObject(i));

				// This applies the same rule as isExpiredOn; a dropped child is released with its
				// subtree, and this node is marked stale, which isStale reports.
				final int offset = today - c.day;
				final boolean remove = (c.count > 0) ? false
						: (offset > MAX_GAP_DAYS || offset < 0);

				if (remove) {
					this.stale = true;
					c.release();
				} else {
					valid.add(c);
				}
			}

			this.children = valid;
		}
	}

	/**
	 * Reads what writeToParcel writes: the day, the city's fields, a child count, then each child
	 * recursively; count, order and stale are not in the parcel and stay at their defaults.
	 */
	CityCache(CityCache parent, Parcel in) {
		this.parent = parent;
		this.day = in.readInt();
		this.city = new City(in);

		final int n = in.readInt();
		if (n > 0) {
			final ArrayList<CityCache> valid = new ArrayList<CityCache>(n);
			for (int i = 0; i < n; i++)
				valid.add(new CityCache(this, in));

			this.children = valid;
		} else {
			this.children = null;
		}
	}

	static CityCache fromJson(JSONObject jo) throws JSONException {
		return new CityCache(null, today(), jo);
	}

	/**
	 * Recursing before adding puts the ancestors root first, followed by this node's city.
	 */
	private void collectPath(ArrayList<City> p) {
		if (null != this.parent)
			this.parent.collectPath(p);

		p.add(this.city);
	}

	/**
	 * Descends only into nodes with a positive count; recordHit raises every ancestor along with
	 * the node, so leaves that were hit stay reachable.
	 */
	private void collectLeaves(ArrayList<CityCache> h) {
		if (this.count > 0) {
			if (this.city.getLevel() == 3) {
				h.add(this);
			} else if (null != this.children) {
				for (final CityCache cache : this.children)
					cache.collectLeaves(h);
			}
		}
	}

	/**
	 * Returns the nearest level-1 node at or above this one, or null when the walk passes the root
	 * without finding one.
	 */
	private CityCache findProvince() {
		CityCache c = this;
		while (null != c) {
			if (c.city.getLevel() == 1)
				return c;

			c = c.parent;
		}

		return null;
	}

	private static int today() {
		return (int) (TimeManager.currentMillis() / TimeManager.ONE_DAY_MS) - BASE_DAY;
	}

	public final CityCache getChild(int i) {
		return (null == this.children) ? null : this.children.get(i);
	}

	/**
	 * A name shorter than two characters always gives null; the match is exact and case-sensitive,
	 * unlike City.equals.
	 */
	public final CityCache findChild(String name) {
		if (null != name && name.length() > 1 && null != this.children) {
			for (final CityCache cache : this.children) {
				if (name.equals(cache.city.getName()))
					return cache;
			}

		}

		return null;
	}

	/**
	 * Both indexes are checked against the size before the removal, so moving to the last position
	 * works; e.g. with 4 children, move(0, 3) puts the first child at the end.
	 */
	public final void move(int from, int to) {
		if (null != this.children && from >= 0 && to >= 0) {
			final int n = this.children.size();
			if (from < n && to < n) {
				this.children.add(to, this.children.remove(from));
			}
		}
	}

	/**
	 * Takes ownership of c. A child equal to c is replaced and, if it is a different object,
	 * released with its subtree. This node's day is raised to the child's day when the child's is
	 * newer.
	 */
	public final void addChild(CityCache c) {
		c.parent = this;

		ArrayList<CityCache> es = this.children;
		if (null == es)
			this.children = es = new ArrayList<CityCache>();

		final int p = es.indexOf(c);
		if (p >= 0) {
			final CityCache old = es.get(p);
			if (old != c)
				old.release();

			es.set(p, c);
		} else {
			es.add(c);
		}

		if (this.day < c.day)
			this.day = c.day;
	}

	/**
	 * Updates the ancestors first and then this node; a miss decrements only a positive count, so
	 * counts never drop below zero.
	 */
	public final void recordHit(boolean b) {
		if (null != this.parent)
			this.parent.recordHit(b);

		this.count += b ? 1 : ((this.count > 0) ? -1 : 0);
	}

	/**
	 * A node with no children counts as stale even when its flag is clear.
	 */
	public final boolean isStale() {
		return this.stale || this.childCount() == 0;
	}

	public final City getCity() {
		return this.city;
	}

	/**
	 * Skips any name equal to the last kept name or to this node's own name, and adds brackets
	 * unless simple is set. E.g. ancestors A, B, B with own name C give "[A,B]", or "A,B" when
	 * simple; no ancestors give an empty string.
	 */
	public final String pathNames(boolean simple) {
		final ArrayList<City> path = new ArrayList<City>();
		if (null != this.parent)
			this.parent.collectPath(path);

		final StringBuilder sb = new StringBuilder();
		final String ownName = this.city.getName();

		String lastName = "";
		for (City c : path) {
			final String name = c.getName();
			if (name.equals(lastName) || name.equals(ownName))
				continue;

			if (sb.length() == 0) {
				if (!simple) {
					sb.append('[');
				}
			} else {
				sb.append(',');
			}

			sb.append(name);
			lastName = name;
		}

		if (!simple && sb.length() > 0) {
			sb.append(']');
		}

		return sb.toString();
	}

	/**
	 * Adopts cache's child list as this node's children. A child already present here keeps its
	 * existing node, with its subtree and counts, but takes the new city and day. Children that
	 * are new are reparented to this node.
	 */
	public final void mergeFrom(CityCache cache) {
		final ArrayList<CityCache> into = this.children;
		final ArrayList<CityCache> from = cache.children;

		if (null != from) {
			final int n = from.size();
			for (int i = 0; i < n; i++) {
				final CityCache x = from.get(i);

				final int p = (null != into) ? into.indexOf(x) : -1;
				if (p >= 0) {
					final CityCache old = into.get(p);
					old.city = x.city;
					old.day = x.day;

					// Swaps the existing node into the adopted list in place of the incoming one.
					into.set(p, null);
					from.set(i, old);
				} else {
					x.parent = this;
				}
			}

			this.children = from;
			this.stale = false;

			// The incoming day is pushed to this node and to every ancestor; cache is then emptied
			// so it no longer holds the moved children.
			CityCache parent = this;
			final int d = cache.day;

			while (null != parent) {
				parent.day = d;
				parent = parent.parent;
			}

			cache.children = null;
			cache.city = null;
		}
	}

	final boolean isExpiredOn(int today) {
		final int offset = today - this.day;
		return (this.count > 0) ? false : (offset > MAX_GAP_DAYS || offset < 0);
	}

	/**
	 * Higher counts sort first, then lower order. E.g. count 2 with order 5 gives -19995, and
	 * count 1 with order 1 gives -9999, so the first sorts earlier.
	 */
	public final int compareOrder(CityCache that) {
		return (-this.count * 10000 + this.order)
				- (-that.count * 10000 + that.order);
	}

	public final CityCache getParent() {
		return this.parent;
	}

	@Override
	public final int compareTo(Object obj) {
		final CityCache that = (CityCache) obj;
		return (-this.count * 10000 + this.order)
				- (-that.count * 10000 + that.order);
	}

	public final int childCount() {
		final ArrayList<CityCache> es = this.children;
		return (null == es) ? 0 : es.size();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final boolean isLeaf() {
		return this.city.getLevel() == 3;
	}

	@Override
	public final boolean equals(Object o) {
		return this == o
				|| (null != o && this.city.equals(((CityCache) o).city));
	}

	public final boolean hasCount() {
		return this.count > 0;
	}

	public final int getCount() {
		return this.count;
	}

	/**
	 * Detaches the whole subtree recursively, clearing children, parent and city, so the node must
	 * not be used afterwards.
	 */
	final void release() {
		final ArrayList<CityCache> children = this.children;
		if (null != children) {
			for (CityCache cache : children)
				cache.release();

			children.clear();
			this.children = null;
		}

		this.parent = null;
		this.city = null;
	}

	final ArrayList<City> getAncestors() {
		final ArrayList<City> path = new ArrayList<City>();
		if (null != this.parent)
			this.parent.collectPath(path);

		return path;
	}

	/**
	 * Collects the distinct level-1 ancestors of the direct children, compared by identity; the
	 * array order follows IdentityHashMap and is not defined.
	 */
	public final CityCache[] getProvinces() {
		final IdentityHashMap<CityCache, Object> hash = new IdentityHashMap<CityCache, Object>();
		final ArrayList<CityCache> children = this.children;
		if (null != children) {
			for (final CityCache e : children) {
				final CityCache province = e.findProvince();
				if (null != province) {
					hash.put(province, null);
				}
			}
		}

		return hash.keySet().toArray(new CityCache[hash.size()]);
	}

	public final int getLevel() {
		return this.city.getLevel();
	}

	final String getCode() {
		return this.city.getCode();
	}

	public final String getName() {
		return this.city.getName();
	}

	/**
	 * Returns a new detached node that shares this city and whose children are the leaves with
	 * hits, sorted by compareTo; the leaves keep their real parents.
	 */
	public final CityCache getLeavesSorted() {
		final ArrayList<CityCache> leaves = new ArrayList<CityCache>();
		this.collectLeaves(leaves);
		Collections.sort(leaves);

		final CityCache ret = new CityCache(this.city);
		ret.children = leaves;
		return ret;
	}

	/**
	 * f is written only when the node is stale and p only with a positive count; i is written only
	 * in that case, and only when the order is positive.
	 */
	final JSONObject toJson() throws JSONException {
		final JSONObject jo = new JSONObject();

		jo.put("t", this.day);
		jo.put("c", this.city.getCode());
		jo.put("n", this.city.getName());

		if (this.stale) {
			jo.put("f", 1);
		}

		if (this.count > 0) {
			jo.put("p", this.count);
			if (this.order > 0) {
				jo.put("i", this.order);
			}
		}

		if (null != this.children) {
			final JSONArray nested = new JSONArray();
			for (CityCache cache : this.children)
				nested.put(cache.toJson());

			jo.put("s", nested);
		}

		return jo;
	}

	/**
	 * Sets each child's order to its 1-based position in the list.
	 */
	public final void renumber() {
		final ArrayList<CityCache> es = this.children;
		if (null != es) {
			final int n = es.size();
			for (int i = 0; i < n; i++) {
				es.get(i).order = i + 1;
			}
		}
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// Written in the order the Parcel constructor reads; a null or empty child list is written
		// as 0 and read back as null.
		out.writeInt(this.day);
		this.city.writeToParcel(out, flags);

		if (null == this.children || this.children.isEmpty()) {
			out.writeInt(0);
		} else {
			final ArrayList<CityCache> val = this.children;
			out.writeInt(val.size());

			for (final CityCache cache : val)
				cache.writeToParcel(out, flags);
		}
	}

}
