package jp.belrelio.gpss.util;

/**
 * Reads a condition such as username==a&amp;(p.room=="1"|a.x!=null) into a finder, with the
 * language of {@link FinderCreatorOld}.
 */
class FinderConditionInterpreter {

	/**
	 * Adds the condition to the finder as one group, joined by op ("&amp;" and, "|" or).
	 *
	 * @return the given finder
	 */
	static Finder interpret(Finder finder, String op, String condition) throws FinderCreatingException {
		if( finder == null || condition == null )
			throw new FinderCreatingException("No finder for condition: " + condition);
		Finder group = new FinderCreatorOld().create(finder.createNewFinder(), condition);
		if( group == null )
			throw new FinderCreatingException("No finder for condition: " + condition);
		finder.addGroup("&".equals(op), group);
		return finder;
	}

}
