// Stand-in for JockeyJS's JockeyHandler.
package com.jockeyjs;

import java.util.Map;

public abstract class JockeyHandler {

	protected abstract void doPerform(Map<Object, Object> payload);
}
