/*
 * Tracks which slice of a list of items falls on the current page and renders page navigation and
 * an item range as HTML font tags. Each setter runs setPage, which clamps the page and recomputes
 * the 1-based inclusive range _top.._bottom that isDisplayed checks. Page links are javascript:
 * hrefs calling the named client-side functions with a page number.
 */
package netapp.fv.util;

import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.Tag;

public class Pager {
    int _size = 0;
    int _pageSize = Pager.DEFAULT_PAGE_SIZE;
    /**
     * _top and _bottom are 1-based inclusive item indices for the current page, set by the
     * constructor and by setPage.
     */
    int _top;
    int _bottom;
    int _page = 1;
    String _objects;
    String _showPageScript;
    String _showAllScript;

    static final int DEFAULT_PAGE_SIZE = 15;
    static final int MAX_PAGE_LINKS = 10;
    static final String DEFAULT_PAGE_SCRIPT = "showPageNumber";
    static final String DEFAULT_ALL_SCRIPT = "showAllPages";
    static final String FONT_SIZE = "-1";

    public Pager() {
	_top = 0;
	_bottom = 0;
	_objects = null;
	_showPageScript = Pager.DEFAULT_PAGE_SCRIPT;
	_showAllScript = Pager.DEFAULT_ALL_SCRIPT;
    }
    
    public int getPage() {
	return _page;
    }
    
    public int getSize() {
	return _size;
    }
    
    public void setSize(int size) {
	if (size < 0)
	    size = 0;
	_size = size;
	// Re-clamps the current page, e.g. shrinking size from 40 to 10 at 15 per page moves page 3
	// back to page 1.
	setPage(_page);
    }
    
    public int getPageCount() {
	// Ceiling division: 37 items at 15 per page gives (37 + 14) / 15 = 3 pages; 0 items gives 0
	// pages.
	return (int) ((_size + _pageSize - 1) / _pageSize);
    }
    
    public int getPageSize() {
	return _pageSize;
    }
    
    public void setPageSize(int size) {
	// The floor of 1 keeps getPageCount from dividing by zero.
	if (size < 1)
	    size = 1;
	_pageSize = size;
	setPage(_page);
    }
    
    public void setObjects(String objects) {
	_objects = objects;
    }
    
    public void setPage(int page) {
	// Upper clamp first, so with 0 items the page drops to 0 and the next check lifts it to 1.
	if (page > getPageCount())
	    page = getPageCount();
	if (page < 1)
	    page = 1;
	
	// For 37 items, page 3 at 15 per page gives top 31 and bottom 45, cut to 37 below; with 0
	// items top and bottom both end at 1.
	_top = (page - 1) * _pageSize + 1;
	_bottom = (page * _pageSize);
	
	if (_bottom > _size)_bottom = _size;
	if (_bottom < 1)_bottom = 1;
	if (_top > _bottom)_top = _bottom;
	if (_top < 1)_top = 1;
	
	_page = page;
    }
    
    /**
     * Takes a 1-based item index, matching _top and _bottom.
     */
    public boolean isDisplayed(int index) {
	if (index >= _top && index <= _bottom)
	    return true;
	else
	    return false;
    }
    
    AnchorTag getShowAllLink() {
	AnchorTag atag = new AnchorTag();
	atag.setHref("javascript:" + _showAllScript + "();");
	atag.add("Show&nbsp;All");
	return atag;
    }
    
    Tag getFont() {
	Tag font = new Tag("font");
	font.setAttribute("size", Pager.FONT_SIZE);
	return font;
    }
    
    String getShortPageTag() {
	StringBuffer out = new StringBuffer();
	out.append("<b>");
	out.append(Integer.toString(_page));
	out.append("</b>");
	out.append("&nbsp;of&nbsp;");
	out.append("<b>");
	out.append(Integer.toString(getPageCount()));
	out.append("</b>");
	return out.toString();
    }
    
    AnchorTag getShowPageLink(int page) {
	AnchorTag atag = new AnchorTag();
	atag.setHref("javascript:" + _showPageScript + "(" + page + ");");
	return atag;
    }
    
    ImageTag getArrowImage(String name, String alt) {
	// name is appended directly, so it must start with a slash.
	ImageTag image = new ImageTag("/na_admin/images" + name);
	image.setAlign("absmiddle");
	image.setAlt(alt);
	return image;
    }
    
    ImageTag getPrevImage(String alt) {
	return getArrowImage("/arrowSmallL.gif", alt);
    }
    
    AnchorTag getPrevLink() {
	int prev = _page - 1;
	AnchorTag atag = getShowPageLink(prev);
	atag.add(getPrevImage("Page " + prev));
	return atag;
    }
    
    ImageTag getNextImage(String alt) {
	return getArrowImage("/arrowSmallR.gif", alt);
    }
    
    AnchorTag getNextLink() {
	int next = _page + 1;
	AnchorTag atag = getShowPageLink(next);
	atag.add(getNextImage("Page " + next));
	return atag;
    }
    
    String getLongPageTag() {
	StringBuffer link_tag = new StringBuffer();
	int page = 1;
	int last_page = getPageCount();
	AnchorTag atag;
	
	while (page <= last_page) {
	    // Pages are separated by " | ", written before every page but the first; the current page
	    // is bold text rather than a link.
	    if (page != 1)link_tag.append("&nbsp;|&nbsp;");
	    if (page == _page) {
		link_tag.append("<b>");
		link_tag.append(Integer.toString(page));
		link_tag.append("</b>");
	    } else {
		atag = new AnchorTag();
		atag.setHref("javascript:" + _showPageScript + "(" + page + ");");
		atag.add(Integer.toString(page));
		link_tag.append(atag.toString());
	    }
	    page++;
	}
	return link_tag.toString();
    }
    
    public Tag getPageTag(boolean show_all_link) {
	Tag font = getFont();
	
	// With one page or none the font tag is returned empty.
	if (getPageCount() <= 1)return font;
	
	font.add("Page");
	font.add("&nbsp;");
	font.add("&nbsp;");
	
	// The previous arrow is omitted on page 1, and the next arrow below on the last page.
	if (_page != 1) {
	    font.add(getPrevLink().toString());
	    font.add("&nbsp;");
	    font.add("&nbsp;");
	}
	
	// More than 10 pages switch to the compact "3 of 11" form instead of a link per page.
	if (getPageCount() > Pager.MAX_PAGE_LINKS) {
	    font.add(getShortPageTag());
	} else {
	    font.add(getLongPageTag());
	}
	
	if (_page != getPageCount()) {
	    font.add("&nbsp;");
	    font.add("&nbsp;");
	    font.add(getNextLink().toString());
	}
	if(show_all_link){
	    font.add("&nbsp;");
	    font.add("&nbsp;");
	    font.add(getShowAllLink());
	}
	return font;
    }
    
    public Tag getPageTag(){
	return getPageTag(true);
    }

    /**
     * Renders the label and range, e.g. "Volumes:&nbsp;16-30&nbsp;of&nbsp;37" for page 2 of 37
     * items with objects set to "Volumes", or "0&nbsp;items" when empty.
     */
    public Tag getObjectTag() {
	Tag font = getFont();
	
	if (_objects != null) {
	    font.add(_objects);
	    font.add(":&nbsp;");
	}
	
	if (_size < 1) {
	    font.add("0&nbsp;items");
	    return font;
	}
	
	font.add(Integer.toString(_top));
	font.add("-");
	font.add(Integer.toString(_bottom));
	font.add("&nbsp;of&nbsp;");
	font.add(Integer.toString(_size));
	return font;
    }
    
    public String toString() {
	StringBuffer out = new StringBuffer();
	out.append("(");
	out.append("page=");
	out.append(Integer.toString(_page));
	out.append(",");
	out.append("top=");
	out.append(Integer.toString(_top));
	out.append(",");
	out.append("bottom=");
	out.append(Integer.toString(_bottom));
	out.append(",");
	out.append("size=");
	out.append(Integer.toString(_size));
	out.append(",");
	out.append("pageSize=");
	out.append(Integer.toString(_pageSize));
	out.append(",");
	out.append("objects=");
	out.append(_objects);
	out.append(")");
	return out.toString();
    }
}
