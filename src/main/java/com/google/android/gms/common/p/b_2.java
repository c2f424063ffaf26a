/*
 * Wraps a Context to answer PackageManager and permission questions: permission checks for the
 * caller or for a named package, ApplicationInfo and PackageInfo lookups, and a package's label,
 * either alone or paired with its icon in a d_2. Lookups that name a package that is not installed
 * throw PackageManager.NameNotFoundException straight through to the caller.
 */
package com.google.android.gms.common.p;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;

import androidx.annotation.RecentlyNonNull;

import c.e.l.d_2;

import com.google.android.gms.common.util.l;

public class b_2 {
	@RecentlyNonNull
	protected final Context a_4;

	public b_2(@RecentlyNonNull Context context) {
		this.a_4 = context;
	}

	/**
	 * Checks the IPC caller, or this process when no IPC call is in progress, and returns
	 * PERMISSION_GRANTED or PERMISSION_DENIED.
	 */
	public int a(@RecentlyNonNull String permission) {
		return this.a_4.checkCallingOrSelfPermission(permission);
	}

	public int a(@RecentlyNonNull String permission, @RecentlyNonNull String packageName) {
		return this.a_4.getPackageManager().checkPermission(permission, packageName);
	}

	@RecentlyNonNull
	public ApplicationInfo a(@RecentlyNonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
		return this.a_4.getPackageManager().getApplicationInfo(packageName, flags);
	}

	/**
	 * Same-process calls are answered by a.a on the stored Context. Other callers get true only
	 * when l.j() holds and the calling uid maps to a package that PackageManager reports as an
	 * instant app.
	 */
	public boolean a() {
		if (Binder.getCallingUid() == android.os.Process.myUid()) {
			if (a.a(this.a_4)) {
				return true;
			}
			return false;
		} else if (!l.j()) {
			return false;
		} else {
			String nameForUid = this.a_4.getPackageManager().getNameForUid(Binder.getCallingUid());
			// getNameForUid returns null for a uid with no package, and that case yields false.
			if (nameForUid != null) {
				return this.a_4.getPackageManager().isInstantApp(nameForUid);
			}
			return false;
		}
	}

	@RecentlyNonNull
	public PackageInfo b(@RecentlyNonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
		return this.a_4.getPackageManager().getPackageInfo(packageName, flags);
	}

	@RecentlyNonNull
	public CharSequence b(@RecentlyNonNull String packageName) throws PackageManager.NameNotFoundException {
		PackageManager packageManager = this.a_4.getPackageManager();
		return packageManager.getApplicationLabel(this.a_4.getPackageManager().getApplicationInfo(packageName, 0));
	}

	@RecentlyNonNull
	public d_2<CharSequence, Drawable> c(@RecentlyNonNull String packageName) throws PackageManager.NameNotFoundException {
		ApplicationInfo applicationInfo = this.a_4.getPackageManager().getApplicationInfo(packageName, 0);
		PackageManager packageManager = this.a_4.getPackageManager();
		return d_2.a(packageManager.getApplicationLabel(applicationInfo), this.a_4.getPackageManager().getApplicationIcon(applicationInfo));
	}
}
