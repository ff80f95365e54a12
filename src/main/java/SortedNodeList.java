/**
 * Keeps ListNode objects in a doubly linked list with head, tail and count, used as a
 * depth-ordered draw list. insert appends, removeNode unlinks by equals, transferTo moves a node
 * into another list, and reposition slides a node whose position changed so that it sits among its
 * neighbours by the key prevGridY*2 + prevSubY/2. pushFront and pushBack only relink nodes, so
 * callers that use them must update count themselves, as insert and transferTo do.
 */
public final class SortedNodeList {
	
	public int count;
	
	public ListNode head;
	public ListNode tail;

	public SortedNodeList() {
		this.head = null;
		this.tail = null;
		count = 0;
	}
	
	/**
	 * Appends newNode. On an empty list pushFront and pushBack give the same result. Only insert,
	 * removeNode and transferTo change count.
	 */
	public final void insert(ListNode newNode) {
		if(count == 0) pushFront(newNode);
		else pushBack(newNode);
		count++;
	}
	
	public final void pushFront(ListNode newNode) {
		newNode.next = head;
		newNode.prev = null;
		if(this.head != null) this.head.prev = newNode;
		this.head = newNode;
		if (this.tail == null) this.tail = this.head;
	}
	
	public final void pushBack(ListNode newNode) {
		newNode.prev = tail;
		newNode.next = null;
		if(this.tail != null) this.tail.next = newNode;
		this.tail = newNode;
		if (this.head == null) this.head = this.tail;
	}
		
	public final ListNode removeNode(ListNode target) {
        // Searches from head with equals. It returns null and leaves the list unchanged when the
        // list is empty or no node matches.
        if(count == 0) return null;
        ListNode node = head;
        while(node != null) {
            if (node.equals(target)) break;
            node = node.next;
        }
        if(node != null) {
        	if(node.prev != null) node.prev.next = node.next;
        	else head = node.next;
            if(node.next != null) node.next.prev = node.prev;
            else tail = node.prev;
            count--;
            target.next = null;
            target.prev = null;
            return node;
        }
        return null;
    }

	/** Re-positions a node in the depth-sorted list after its position changed. */
    public final void reposition(ListNode node) {
        if(node == null || count <= 1) return;
        // The key doubles prevGridY and adds half of prevSubY, so prevGridY 3 and prevSubY 5 give
        // 8. A node with a smaller key than its predecessor walks back to the first node whose key
        // is not greater, and is placed after it.
        if (node.prev != null && (node.prevGridY << 1) + (node.prevSubY >> 1) < (node.prev.prevGridY << 1) + (node.prev.prevSubY >> 1)) {
            node.prev.next = node.next;
            if(node.next == null) tail = node.prev;
            else node.next.prev = node.prev;
            ListNode node2 = node.prev;
            while(node2 != null && (node.prevGridY << 1) + (node.prevSubY >> 1) < (node2.prevGridY << 1) + (node2.prevSubY >> 1))
                node2 = node2.prev;
            if(node2 == null) {
                node.next = null;
                node.prev = null;
                pushFront(node);
                return;
            }
            node2.next.prev = node;
            node.next = node2.next;
            node2.next = node;
            node.prev = node2;
        } else if (node.next != null && (node.prevGridY << 1) + (node.prevSubY >> 1) >= (node.next.prevGridY << 1) + (node.next.prevSubY >> 1)) {
            node.next.prev = node.prev;
            if(node.prev == null) head = node.next;
            else node.prev.next = node.next;
            ListNode node2 = node.next;
            while(node2 != null && (node.prevGridY << 1) + (node.prevSubY >> 1) >= (node2.prevGridY << 1) + (node2.prevSubY >> 1))
                node2 = node2.next;
            // Reaching the end means no later key is larger. The links are cleared before pushBack
            // relinks the node, and count stays the same.
            if(node2 == null) {
                node.next = null;
                node.prev = null;
                pushBack(node);
                return;
            }
            node2.prev.next = node;
            node.prev = node2.prev;
            node2.prev = node;
            node.next = node2;
        }
    }

    /** Moves a node from this list to the end of destList, removing it from this one. */
    public final boolean transferTo(SortedNodeList destList, ListNode node) {
        // Fails and leaves both lists unchanged when this list is empty or the node is not found.
        if(!(this.count > 0 && removeNode(node) != null))
            return false;
        else {
            destList.pushBack(node);
            destList.count++;
            return true;
        }
    }
}
