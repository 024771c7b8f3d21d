/*
 * Tests how typed properties on an ontology behave through a session connection: which objects and
 * classes they apply to, which values they accept, and how values are read back, removed, listed
 * and looked up by owner. Each test creates its own classes, properties and objects in a fresh
 * ontology and then deletes them in finally blocks or through an OntologyCleaner. Objects are
 * deleted before their properties, and properties before their classes. Raw value access in the
 * binary and sorter tests goes through the connection's BoxWorker, using integer ids looked up
 * from full names.
 */
package org.fenvara.model.test;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.fenvara.model.Connection;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.fenvara.model.test.support.OntologyCleaner;
import org.fenvara.model.test.support.SessionTestCase;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.exception.DomainException;
import org.telnerio.box.helper.RHelper;
import org.telnerio.box.helper.SortMode;
import org.telnerio.box.helper.Sorter;

public class TPropertyTestCase extends SessionTestCase {

    /**
     * Opened anew for each test in setUp and closed in tearDown; every entity in a test is created
     * through it or through the ontology below.
     */
    private Connection con;
    /**
     * Created once per test under a fixed URI and deleted in tearDown, so each test starts from an
     * empty ontology.
     */
    private Ontology ont;

    /**
     * The connection must be opened before the ontology is created, because createOntology is
     * called on it.
     */
    protected void setUp() throws Exception {
        con = session.openConnection();
        ont = con.createOntology("http://meta2.example/testcase");
    }

    /**
     * A failure in deleting the ontology is only printed, not rethrown, so it cannot hide the
     * test's own result, and the finally block closes the connection either way.
     */
    protected void tearDown() {
        try {
            ont.delete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            con.close();
        }
    }

    /**
     * Checks how a property's domain decides which objects may hold it. t1 and t2 are limited to
     * cl1, while t3 has no domain and so applies to every object. cl3 is made a subclass of cl1 so
     * that joining cl3 later admits t1.
     */
    public void testTPropertyDomain() throws Exception {
        OntClass cl1 = ont.createOntClass("c1");
        OntClass cl2 = ont.createOntClass("c2");
        OntClass cl3 = ont.createOntClass("c3");
        try {
            cl1.addSubClass(cl3);
            // The range can be given either as a type name (t1) or as a Type object looked up from
            // the connection (t2); cardinality bounds may be null (t2) or numbers (t3).
            TProperty t1 = ont.createTProperty("t1", cl1, "http://telnerio.org/#string", 0, 4);
            TProperty t2 = ont.createTProperty("t2", cl1, con.getTypeByFullName("http://telnerio.org/#int"), null, null);
            TProperty t3 = ont.createTProperty("t3", null, (Type) null, 0, 4);
            try {
                Collection<TProperty> tprops = ont.getAllTProperties();
                assertEquals(3, tprops.size());
                assertTrue(tprops.contains(t1));
                assertTrue(tprops.contains(t2));
                assertTrue(tprops.contains(t3));

                // Null bounds are stored as null rather than filled with a default, while t3's
                // 0..4 read back unchanged.
                assertTrue(null == t2.getMinCardinality());
                assertTrue(null == t2.getMaxCardinality());
                assertEquals((Integer) 0, t3.getMinCardinality());
                assertEquals((Integer) 4, t3.getMaxCardinality());

                assertEquals(cl1, t1.getDomain());
                assertEquals(cl1, t2.getDomain());
                assertTrue(t3.getDomain() == null);
                assertEquals(con.getTypeByFullName("http://telnerio.org/#string"), t1.getRange());
                assertEquals(con.getTypeByFullName("http://telnerio.org/#int"), t2.getRange());
                assertTrue(t3.getRange() == null);
                assertEquals(3, ont.getAllTProperties().size());
                /* update, and revert back */
                OntClass oldDomain = t1.getDomain();
                Type oldRange = t1.getRange();
                // The domain and range can be set to null and then restored; the assertions that
                // follow check that restoring gives back exactly the original values.
                t1.setDomain(cl2);
                t1.setRange(null);
                assertEquals(cl2, t1.getDomain());
                assertTrue(t1.getRange() == null);
                t1.setDomain(null);
                assertTrue(t1.getDomain() == null);
                t1.setDomain(oldDomain);
                t1.setRange(oldRange);

                assertEquals(cl1, t1.getDomain());
                assertEquals(cl1, t2.getDomain());
                assertTrue(t3.getDomain() == null);
                assertEquals(con.getTypeByFullName("http://telnerio.org/#string"), t1.getRange());
                assertEquals(con.getTypeByFullName("http://telnerio.org/#int"), t2.getRange());
                assertTrue(t3.getRange() == null);

                assertEquals(3, ont.getAllTProperties().size());
                OntObject obj = ont.createOntObject();
                try {
                    // A new object belongs to no class, so of the three properties only t3, which
                    // has no domain, applies to it.
                    tprops = obj.getAllTProperties();
                    assertEquals(1, tprops.size());
                    assertTrue(tprops.contains(t3));
                    try {
                        // The object is not yet in cl1 or any subclass of it, so t1 is refused
                        // with a DomainException.
                        obj.addTPropertyString(t1, "test1");
                        fail("should raise DomainException");
                    } catch (DomainException e) {
                        /* Ok. all fine */
                    }
                    try {
                        // t2's range is int, so a decimal string is refused; any exception counts
                        // as a pass here.
                        obj.addTPropertyString(t2, "123.123");
                        fail("should raise Exception");
                    } catch (Exception e) {
                        /* Ok. all fine */
                    }
                    obj.addTPropertyString(t3, "e");
                    // Joining cl2 is not enough for t1, since cl2 is not cl1 or a subclass of it,
                    // as the next call checks.
                    obj.addOntClass(cl2);
                    try {
                        obj.addTPropertyString(t1, "test2");
                        fail("should raise DomainException");
                    } catch (DomainException e) {
                        /* Ok. all fine */
                    }
                    // cl3 is a subclass of cl1, so this membership admits t1 values.
                    obj.addOntClass(cl3);
                    obj.addTPropertyString(t1, "test3");
                    // t3 already holds "e", so this checks that a second value can be added to a
                    // property whose maximum cardinality is 4.
                    obj.addTPropertyString(t3, "e2");

                    // getTPropertyString returns the single stored value "test3". Through its
                    // membership in cl3, the object now has all three properties, t2 included.
                    assertEquals(obj.getTPropertyString(t1), "test3");
                    tprops = obj.getAllTProperties();
                    assertEquals(3, tprops.size());
                    assertTrue(tprops.contains(t1));
                    assertTrue(tprops.contains(t2));
                    assertTrue(tprops.contains(t3));
                } finally {
                    obj.delete();
                }
            } finally {
                t3.delete();
                t2.delete();
                t1.delete();
            }
        } finally {
            cl3.delete();
            cl2.delete();
            cl1.delete();
        }
    }

    /**
     * Checks that a null value is refused and that a stored value is returned both by the list
     * getter and by the single-value getter.
     */
    public void testGetValue() throws Exception {
        TProperty tprop = ont.createTProperty("testoprop", null, (Type) null, 0, null);
        try {
            OntObject obj = ont.createOntObject();
            try {
                try {
                    obj.addTPropertyString(tprop, null);
                    fail("should raise Exception");
                } catch (Exception e) {
                    /* check passed, this exception expected */
                }
                obj.addTPropertyString(tprop, "value");
                assertEquals(obj.getTPropertyStrings(tprop).get(0), "value");
                assertEquals(obj.getTPropertyString(tprop), "value");
            } finally {
                // The values are removed before the object is deleted.
                obj.removeTValues(tprop);
                obj.delete();
            }
        } finally {
            tprop.delete();
        }
    }

    /**
     * Checks removing values by position. The index counts only the values of the given property,
     * in insertion order. tprop2 holds a value as well, so the test also expects that value not to
     * shift tprop's indices.
     */
    public void testRemove() throws Exception {
        TProperty tprop = ont.createTProperty("testoprop", null, (Type) null, 0, null);
        TProperty tprop2 = ont.createTProperty("testoprop2", null, (Type) null, 0, null);
        try {
            OntObject obj = ont.createOntObject();
            try {
                obj.addTPropertyString(tprop2, "dummy");
                obj.addTPropertyString(tprop, "123");
                obj.addTPropertyString(tprop, "356");
                // Values are ["123","356"]; removing index 1 leaves ["123"].
                obj.removeTPropertyValue(tprop, 1);
                List<String> vals = obj.getTPropertyStrings(tprop);
                assertEquals(1, vals.size());
                assertTrue(vals.contains("123"));

                obj.removeTPropertyValue(tprop, 0);
                vals = obj.getTPropertyStrings(tprop);
                assertEquals(0, vals.size());
                try {
                    // The list is empty now, so index 0 is out of range and an exception is
                    // expected.
                    obj.removeTPropertyValue(tprop, 0);
                    fail("should raise DomainException");
                } catch (Exception e) {
                    /* check passed, this exception expected */
                }
                obj.addTPropertyString(tprop, "123");
                obj.addTPropertyString(tprop, "356");
                // Refilled as ["123","356"]; removing index 0 this time leaves ["356"], so later
                // values move down one place.
                obj.removeTPropertyValue(tprop, 0);
                vals = obj.getTPropertyStrings(tprop);
                assertEquals(1, vals.size());
                assertTrue(vals.contains("356"));

                obj.removeTPropertyValue(tprop, 0);
                vals = obj.getTPropertyStrings(tprop);
                assertEquals(0, vals.size());
            } finally {
                obj.removeAllValues();
                obj.delete();
            }
        } finally {
            tprop.delete();
            tprop2.delete();
        }
    }

    /**
     * getAllValues gathers the property's values across all objects and returns each value only
     * once. "444" is stored on both objects, so 4 + 2 stored values give 5 distinct ones.
     */
    public void testAllValues() throws Exception {
        TProperty tprop = ont.createTProperty("testoprop", null, (Type) null, 0, null);
        try {
            OntObject obj = ont.createOntObject();
            OntObject obj2 = ont.createOntObject();
            try {
                obj.addTPropertyString(tprop, "value");
                obj.addTPropertyString(tprop, "value2");
                obj.addTPropertyString(tprop, "123");
                obj.addTPropertyString(tprop, "444");

                obj2.addTPropertyString(tprop, "444");
                obj2.addTPropertyString(tprop, "a");

                List<String> v = tprop.getAllValues();
                assertTrue(v.contains("value"));
                assertTrue(v.contains("value2"));
                assertTrue(v.contains("123"));
                assertTrue(v.contains("444"));
                assertTrue(v.contains("a"));
                assertEquals(5, v.size());
            } finally {
                obj.removeAllValues();
                obj.delete();
                obj2.removeAllValues();
                obj2.delete();
            }
        } finally {
            tprop.delete();
        }

    }

    /**
     * Compares getAllTProperties, which includes properties with no domain and those inherited
     * from superclasses, with getTProperties, which counts only properties whose domain is the
     * class itself.
     */
    public void testAllProperties() throws Exception {
        OntClass cl = ont.createOntClass("bbbb");
        OntClass cl2 = ont.createOntClass("cccc");
        try {
            OntObject obj = ont.createOntObject();
            try {
                obj.addOntClass(cl2);
                assertEquals(0, cl.getAllTProperties().size());
                assertEquals(0, cl2.getAllTProperties().size());
                assertEquals(0, obj.getAllTProperties().size());
                assertEquals(0, cl.getTProperties().size());
                assertEquals(0, cl2.getTProperties().size());
                // A property with no domain counts in every class's and object's full list, but it
                // is declared on none of them, so getTProperties stays 0.
                TProperty tprop = ont.createTProperty("n", null, null, null, null);
                try {
                    assertEquals(1, cl.getAllTProperties().size());
                    assertTrue(cl.getAllTProperties().contains(tprop));
                    assertEquals(1, cl2.getAllTProperties().size());
                    assertTrue(cl2.getAllTProperties().contains(tprop));
                    assertEquals(1, obj.getAllTProperties().size());
                    assertTrue(obj.getAllTProperties().contains(tprop));
                    assertEquals(0, cl.getTProperties().size());
                    assertEquals(0, cl2.getTProperties().size());

                    // Domain cl: cl's full list grows to 2, while cl2 and obj (a member of cl2)
                    // stay at 1 until the subclass link is made.
                    TProperty tprop2 = ont.createTProperty("t", cl, null, null, null);
                    try {
                        assertEquals(2, cl.getAllTProperties().size());
                        assertTrue(cl.getAllTProperties().contains(tprop2));
                        assertEquals(1, cl2.getAllTProperties().size());
                        assertFalse(cl2.getAllTProperties().contains(tprop2));
                        assertEquals(1, obj.getAllTProperties().size());
                        assertFalse(obj.getAllTProperties().contains(tprop2));
                        assertEquals(1, cl.getTProperties().size());
                        assertEquals(0, cl2.getTProperties().size());
                        // Once cl2 becomes a subclass of cl, it and its member obj inherit tprop2.
                        // Only cl declares it, so cl2's declared count stays 0.
                        cl.addSubClass(cl2);
                        assertEquals(2, cl.getAllTProperties().size());
                        assertTrue(cl.getAllTProperties().contains(tprop2));
                        assertTrue(cl.getAllTProperties().contains(tprop));
                        assertEquals(2, cl2.getAllTProperties().size());
                        assertTrue(cl2.getAllTProperties().contains(tprop2));
                        assertTrue(cl2.getAllTProperties().contains(tprop));
                        assertEquals(2, obj.getAllTProperties().size());
                        assertTrue(obj.getAllTProperties().contains(tprop2));
                        assertTrue(obj.getAllTProperties().contains(tprop));
                        assertEquals(1, cl.getTProperties().size());
                        assertEquals(0, cl2.getTProperties().size());
                    } finally {
                        tprop2.delete();
                    }
                } finally {
                    tprop.delete();
                }
            } finally {
                obj.delete();
            }
        } finally {
            cl2.delete();
            cl.delete();
        }
    }

    /**
     * Checks how each range type parses strings. An OntologyCleaner collects every entity created,
     * and its cleanup in finally removes them even if an assertion fails midway.
     */
    public void testTProperty() throws Exception {
        OntologyCleaner cleaner = new OntologyCleaner();
        try {
            OntClass cl = ont.createOntClass("test");
            cleaner.addEntity(cl);

            TProperty tprop = ont.createTProperty("integervalue", cl, con.getTypeByFullName("http://telnerio.org/#int"), 0, null);
            cleaner.addEntity(tprop);

            TProperty tprop2 = ont.createTProperty("stringvalue", cl, "http://telnerio.org/#string", 0, null);
            cleaner.addEntity(tprop2);

            TProperty tprop3 = ont.createTProperty("booleanvalue", cl, "http://telnerio.org/#boolean", 0, null);
            cleaner.addEntity(tprop3);

            TProperty tprop4 = ont.createTProperty("doubletvalue", cl, "http://telnerio.org/#double", 0, null);
            cleaner.addEntity(tprop4);

            OntObject obj = ont.createOntObject("t", cl);
            cleaner.addEntity(obj);

            obj.addTPropertyString(tprop2, "just a value");
            obj.addTPropertyString(tprop, "123");
            try {
                obj.addTPropertyString(tprop, "bbbb");
                fail("should raise Exception");
            } catch (Exception e) {
                /* ok */
            }
            try {
                // The string form of Long.MAX_VALUE is a valid number but lies outside int range,
                // so the int property refuses it just as it refuses "bbbb".
                obj.addTPropertyString(tprop, String.valueOf(Long.MAX_VALUE));
                fail("should raise Exception");
            } catch (Exception e) {
                /* ok */
            }

            // Boolean values are accepted in any letter case.
            obj.addTPropertyString(tprop3, "true");
            obj.addTPropertyString(tprop3, "false");
            obj.addTPropertyString(tprop3, "TRUE");
            obj.addTPropertyString(tprop3, "False");

            obj.addTPropertyString(tprop4, "-1");
            obj.addTPropertyString(tprop4, "-1.5");
            // A trailing dot with no fraction digits is still accepted for double; a leading
            // letter is not.
            obj.addTPropertyString(tprop4, "1.");
            try {
                obj.addTPropertyString(tprop4, "a1");
                fail("should raise Exception");
            } catch (Exception e) {
                /* all good */
            }
        } finally {
            cleaner.cleanup();
        }
    }

    /**
     * A property with no range accepts spaces, embedded newlines, a single space, control
     * character 31 and the empty string, even though testGetValue shows that null is refused.
     */
    public void testStrings() throws Exception {
        OntologyCleaner cleaner = new OntologyCleaner();
        try {
            TProperty tprop = ont.createTProperty("strings", null, (Type) null, null, null);
            cleaner.addEntity(tprop);

            OntObject obj = ont.createOntObject();
            cleaner.addEntity(obj);

            obj.addTPropertyString(tprop, "value with spaces");
            obj.addTPropertyString(tprop, "new\nline\n");
            obj.addTPropertyString(tprop, " ");
            obj.addTPropertyString(tprop, String.valueOf((char) 31));
            obj.addTPropertyString(tprop, "");
            obj.addTPropertyString(tprop, "?");
        } finally {
            cleaner.cleanup();
        }
    }

    /**
     * Checks a binary-typed property through the low-level worker. Binary values read back in
     * string form, and the same string can be written back directly.
     */
    public void testBinary() throws Exception {
        OntologyCleaner cleaner = new OntologyCleaner();
        try {
            TProperty tprop = ont.createTProperty("strings", null, "http://telnerio.org/#dmapBinary", 0, null);
            cleaner.addEntity(tprop);
            
            OntObject obj = ont.createOntObject();
            cleaner.addEntity(obj);
            
            BoxWorker worker = con.getWorker();
            // The worker addresses objects and properties by integer ids that it resolves from
            // their full names.
            int o = worker.id(obj.getFullName());
            int t = worker.id(tprop.getFullName());
            worker.write().addBinary(o, t, new byte[]{ 0x00, -1, 127, -127});
            String s = "AP9/gQ==";
            // Reading the stored bytes as strings gives the string form s, which is later written
            // back directly.
            assertEquals(s, worker.strings(o, t)[0]);
            System.out.println(Arrays.toString(worker.binaries(o, t)[0]));
            
            // All of the object's values are cleared first, so index 0 below refers to the string
            // just added and not to the earlier binary.
            worker.write().removeValues(o);
            worker.write().addString(o, t, s);
            assertEquals(s, worker.strings(o, t)[0]);
            System.out.println(Arrays.toString(worker.binaries(o, t)[0]));
            
            BoxWriter writer = worker.write();
            Random rnd = new Random();
            // Writes arrays of length 0 through 99, the first of them empty, to check that every
            // length is stored without error.
            for (int i = 0; i < 100; i++) {
            	byte[] v = new byte[i];
				rnd.nextBytes(v);
				writer.addBinary(o, t, v);
			}
            try {
				// Strings that are not in the binary text form, such as symbols or a leading '=',
				// are refused when written to this property.
				writer.addString(o, t, "!@#$%");
				fail("should raise exeption");
			} catch (Exception e) {
				//good
			}
            try {
				writer.addString(o, t, "!@#$");
				fail("should raise exeption");
			} catch (Exception e) {
				//good
			}
            try {
				writer.addString(o, t, "=aaa");
				fail("should raise exeption");
			} catch (Exception e) {
				//good
			}
            
        } finally {
            cleaner.cleanup();
        }
    }
    
    /**
     * Checks that getOwners returns each object holding a given value once, even when the object
     * holds that value twice.
     */
    public void testOwner() {
    	OntologyCleaner cleaner = new OntologyCleaner();
    	try {
	        OntClass cl = ont.createOntClass("owner");
	        cleaner.addEntity(cl);
	        
	        TProperty tprop1 = ont.createTProperty("tprop1", cl, "http://telnerio.org/#dmapString", 0, null);
	        cleaner.addEntity(tprop1);
	        
	        TProperty tprop2 = ont.createTProperty("tprop2", cl, null, null, null);
	        cleaner.addEntity(tprop2);
	        
	        final int SIZE = 1000;
	        for (int t = 0; t < SIZE; t++) {
	        	// Names run object1000..object1999 here and object2000..object2999 in the next
	        	// loop, so every name is 10 characters long and its first digit shows which loop
	        	// made it.
	        	OntObject obj = ont.createOntObject("object" + (t + SIZE), new Object[]{});
	        	cleaner.addEntity(obj);
	        	
	        	obj.addOntClass(cl);
	        	obj.addTPropertyString(tprop1, "a");
				if (t % 2 == 0) {
					// Even-numbered objects hold "a" twice, yet the owner count for "a" must still
					// be SIZE and not 1500.
					obj.addTPropertyString(tprop1, "a");
				}
			}
	        
	        for (int t = 0; t < SIZE; t++) {
	        	OntObject obj = ont.createOntObject("object" + (t + SIZE * 2), new Object[]{});
	        	cleaner.addEntity(obj);
	        	
	        	obj.addOntClass(cl);
	        	obj.addTPropertyString(tprop2, "b");
				if (t % 2 == 0) {
					// Every object in this loop holds "b", but only the even half also holds "a",
					// which gives SIZE / 2 owners for "a".
					obj.addTPropertyString(tprop2, "a");
				}
			}
	        
	        verifyOwners(tprop1.getOwners("a"), SIZE, "1");
	        assertEquals(0, tprop1.getOwners("b").size());
	        verifyOwners(tprop2.getOwners("a"), SIZE / 2, "2");
	        verifyOwners(tprop2.getOwners("b"), SIZE, "2");
    	} finally {
    		cleaner.cleanup();
    	}
	}
    
    /**
     * Checks the count, that no owner appears twice (the HashSet must be the same size as the
     * collection), and that every name has the expected length and loop prefix.
     */
    private static void verifyOwners(Collection<OntObject> owners, int expectedSize, String startString) {
		assertEquals(expectedSize, owners.size());
		Set<OntObject> set = new HashSet<OntObject>(owners);
		assertEquals(owners.size(), set.size());
		for (OntObject ontObject : owners) {
			String name = ontObject.getName();
			assertEquals(10, name.length());
			assertTrue(name.startsWith("object" + startString));
			assertTrue(set.contains(ontObject));
		}
	}
    
    /**
     * Checks that Sorter.sortTyped in DESC mode orders object ids by the value that the generator
     * returns for each of them.
     */
    public void testSorter() {
    	OntologyCleaner cleaner = new OntologyCleaner();
    	try {
	    	OntClass cl = ont.createOntClass("cl");
	    	cleaner.addEntity(cl);
	    	
	    	final TProperty str = ont.createTProperty("s", cl, null, 0, null);
	    	cleaner.addEntity(str);
	    	
	    	for (int t = 0; t < 1000; t++) {
	    		OntObject o = ont.createOntObject(cl);
	    		cleaner.addEntity(o);
	    		String v = String.valueOf(t);
	    		// Zero-pads to three digits so that string order matches numeric order: t=5 gives
	    		// "00" + "5" = "005", and t=123 gives "" + "123". Unpadded, "99" would sort above
	    		// "100".
	    		o.addTPropertyString(str, "000".substring(v.length()) + v);
			}
	    	final BoxWorker worker = con.getWorker();
			// Ids of every object in cl, which here are the 1000 objects just created.
			int[] allObjects = worker.objects(worker.id(cl.getFullName()));
			int[] sorted = Sorter.sortTyped(allObjects, SortMode.DESC, new Sorter.ValueGenerator() {
				public Comparable value(int objectId) {
					return RHelper.stringValue(worker, objectId, str.getFullName());
				}
			});
			// Starts above every possible value, so the first sorted value always passes. Each
			// later value must be strictly smaller, which also means no value may repeat.
			int prev = Integer.MAX_VALUE;
			for (int objectId : sorted) {
				int v = Integer.parseInt(RHelper.stringValue(worker, objectId, str.getFullName()));
				if (v >= prev) {
					fail(v + ">=" + prev);
				}
				prev = v;
			}
    	} finally {
    		cleaner.cleanup();
    	}
	}
}
