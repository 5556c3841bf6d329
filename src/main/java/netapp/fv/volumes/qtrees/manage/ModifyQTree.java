package netapp.fv.volumes.qtrees.manage;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.volumes.qtrees.QTree;

/** Modify a qtree.
* This page reuses AddQTree in update mode and loads the
* configuration of the existing qtree.
*/
public class ModifyQTree
	extends AddQTree {

	public ModifyQTree() {
		super();
		_update = true;
	}
	
	public String getTitle() {
		return "Modify QTree";
	}
	
	void getInfo(HttpServletRequest req) throws java.io.IOException {
		// Qtree data is refreshed before super.getInfo looks up the existing qtree to prefill
		// style and oplocks.
		QTree.refresh(true);
		super.getInfo(req);
	}
		
	
}
