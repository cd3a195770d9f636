package prirono;

import prirono.jvmstats.util.MMap;
import prirono.jvmstats.util.MMapIterator;

/**
 * Keeps only the properties which match the specified masks.
 */
public final class MaskedPropertyFilter extends MapFilter {

	private final int requiredFlags;

	private final int anyFlags;

	private final int allowedFlags;

	@Override
	protected void filter(MMap map, AttributedNode origin) {
		MMapIterator iterator = map.mapIterator();
		while (iterator.hasNext()) {
			final Attribute attribute = (Attribute) iterator.next();
			final int attributeFlags = attribute.flags;
			// An attribute survives only if it carries every required flag, at least one anyOf
			// flag, and no flag outside allowed. With anyOf zero the middle test is never true, so
			// every attribute is removed.
			if ((attributeFlags & requiredFlags) == requiredFlags && ((attributeFlags & anyFlags) != 0)
					&& ((attributeFlags | allowedFlags) == allowedFlags)) {
				continue;
			} else {
				iterator.remove();
			}
		}
	}

	/**
	 * Creates a new filter.
	 * 
	 * @param copy Copy flag of the base filter
	 * @param required Required property flags
	 * @param anyOf           Flags such that at least on of them must be set
	 * @param allowed        Flags a property may carry at most
	 */
	public MaskedPropertyFilter(boolean copy, int required, int anyOf, int allowed) {
		super(copy);

		this.requiredFlags = required;
		this.anyFlags = anyOf;
		this.allowedFlags = allowed;

		// Required and anyOf must be subsets of allowed; otherwise no attribute could pass the
		// third test. Example: required 0x3, allowed 0x1 fails.
		if ((required | anyOf | allowed) != allowed) {
			Assertions.check(false, "prirono.socket3.properties.PropertyMapper.java(PropertyMapper.java:185)");
		}
	}
}
