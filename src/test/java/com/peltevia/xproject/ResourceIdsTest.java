/*
 * Checks under Robolectric that the generated R class and the packaged resources agree: each R
 * field whose id the resources define must map back to an entry with the same name and type.
 */
package com.peltevia.xproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/** Every id of the committed R.java that the resource apk defines names that same resource. */
	@Test
	public void everyDefinedIdResolvesToItsOwnName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			// styleable fields hold attribute arrays and indexes, not resource ids, so they are
			// skipped.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				String name;
				try {
					name = res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals(type.getSimpleName() + "." + field.getName(), field.getName(), name);
				assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
				checked++;
			}
		}
		// The floor keeps a run in which nearly every lookup failed from passing with almost
		// nothing checked.
		assertTrue("only " + checked + " ids resolved", checked > 300);
	}
}
