/*
 * Holds a list of DynamicUrlItem entries. Every override only calls the ArrayList version.
 * removeByIndex is a named alias for removeAt, which throws IndexOutOfBoundsException for an index
 * outside 0 until size.
 */
package dk.obrovex.android.v2pc.dynamic_url.models

class DynamicUrl : ArrayList<DynamicUrlItem>(){
override fun contains(item: DynamicUrlItem): Boolean {
    return super.contains(item)
}
override val size: Int
    get() = super.size
override fun indexOf(item: DynamicUrlItem): Int {
        return super.indexOf(item)
    }
override fun lastIndexOf(item: DynamicUrlItem): Int {
        return super.lastIndexOf(item)
    }
    fun removeByIndex (index:Int): DynamicUrlItem{
    return this.removeAt(index)
}
override fun remove(item: DynamicUrlItem): Boolean {
        return super.remove(item)
    }
override fun removeAt(index: Int): DynamicUrlItem {
        return super.removeAt(index)
    }
}
