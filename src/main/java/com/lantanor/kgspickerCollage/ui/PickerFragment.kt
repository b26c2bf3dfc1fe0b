/*
 * Runs an image picker screen. It scans device images with MediaScanner, groups them into buckets
 * with ImageBucketLoader, and shows one pager page per bucket behind a tab strip, with a
 * horizontal strip of chosen items below. Selection is kept in several places that every change
 * must keep in step: selectedByBucket holds items per bucket, selectedPoints and
 * SelectionCache.points hold Point(tab position, index in bucket), and PickerState holds the
 * ordered paths and their numbers. Taps arrive from the pager adapter's SelectionListener and from
 * the strip, and results leave through PickerCallbacks. onCreate registers with EventBus,
 * onViewCreated builds the views and loads images or asks for permission, onStart and onStop add
 * and remove a media observer, and onResume rescans.
 */
package com.lantanor.kgspickerCollage.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import app.collage.picker.AppConfig
import app.collage.picker.PermissionHelper
import com.kitegames.collagemaker.R
import app.collage.picker.cache.selection.SelectionCache
import app.collage.picker.data.MediaScanner
import app.collage.picker.core.PickerState
import app.collage.picker.data.SelectionConfig
import app.collage.picker.model.PurchaseEvent
import app.collage.picker.utils.ImageBucketLoader
import app.collage.picker.utils.MediaContentObserver
import app.collage.picker.utils.PurchaseLimits

import com.lantanor.kgspickerCollage.kgsnavigationtabstrip.CenterLayoutManager
import com.lantanor.kgspickerCollage.kgsnavigationtabstrip.TabItem
import com.lantanor.kgspickerCollage.kgsnavigationtabstrip.TabStripAdapter
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class PickerFragment : Fragment() {

	// ================================
	// FIELDS
	// ================================
	private var showBottomBar = false
	private var allowMultiple = false

	private var lastCameraTime = 0L
	companion object {
		/**
		 * Besides the fragment's own fields, writes the photo limits into AppConfig and the
		 * multi-select flag into SelectionConfig, so whichever picker was created last sets those
		 * shared values.
		 */
		fun create(
			maxPhotos: Int,
			minPhotos: Int,
			cameraBusy: Boolean,
			pendingPosition: Int,
			showBottomBar: Boolean,
			allowMultiple: Boolean,
			showTopBar: Boolean
		): PickerFragment {
			return PickerFragment().apply {

				setSelectionLimit(maxPhotos)
				this.minCount = minPhotos

				AppConfig.MAX_PHOTOS = maxPhotos
				AppConfig.MIN_PHOTOS = minPhotos

				this.pendingPosition = pendingPosition
				this.cameraBusy = cameraBusy
				setShowBottomBar(showBottomBar)
				setAllowMultiple(allowMultiple)
				SelectionConfig.ALLOW_MULTIPLE = allowMultiple
				setShowTopBar(showTopBar)
			}
		}
	}

	private var rootView: View? = null

	/**
	 * When true the top bar is shown and each tap replaces the selection (see selectImage); when
	 * false the top view is hidden and taps add to it.
	 */
	private var showTopBar = true

	/**
	 * Wall-clock time of the last limit toast, so the toast shows at most once per 2000 ms.
	 */
	private var lastToastTime = 0L

	private var pickerCallbacks: PickerCallbacks? = null

	private lateinit var mediaContentObserver: MediaContentObserver

	/**
	 * Called from onStart and undone in onStop, so one observer is registered at a time; the
	 * no-argument Handler binds to the calling thread's looper, and any change under the external
	 * images URI, descendants included, runs reloadGallery.
	 */
	private fun registerMediaObserver() {

		val handler = Handler()

		mediaContentObserver =
			MediaContentObserver(handler, object : MediaContentObserver.OnMediaChangedListener {
				override fun onMediaChanged(uri: Uri) {
					reloadGallery()
				}
			})

		activity
			?.contentResolver
			?.registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				true,
				mediaContentObserver
			)
	}

	private fun hasImages(): Boolean {
		return allImages?.isNotEmpty() == true
	}

	private fun notifyPickerCallback() {
		pickerCallbacks?.openCamera()
	}

	/**
	 * The strip is rebuilt from selectedByBucket, but the host only hears of the change when the
	 * last tap asked for autoSelect.
	 */
	private fun notifySelectionChanged() {
		selectedItemsAdapter.setItems(getAllSelectedItems())
		if (autoSelect) {
			pickerCallbacks?.onResult(
				PickerState.selectedPaths,
				selectedPoints
			)
		}
	}

	private var currentPosition = 0

	private var imageIndexMap: HashMap<String, Int>? = null
	private lateinit var pagerAdapter: GalleryPagerAdapter

	/**
	 * Ignores its argument and renumbers PickerState's index from 1 in selectedPaths order, giving
	 * a repeated path only its first number: paths [a, b, a, c] give a=1, b=2, c=3.
	 */
	private fun rebuildSelectionIndex(index: HashMap<String, Int>) {

		PickerState.selectionIndex().clear()

		var i = 0

		for (path in PickerState.selectedPaths) {

			if (!PickerState.selectionIndex().containsKey(path)) {

				PickerState.selectionIndex()[path] = ++i
			}
		}
	}

	/**
	 * Set by the pager listener on each tap before selectImage runs, and read by
	 * notifySelectionChanged.
	 */
	private var autoSelect = true

	private val TAG = "PickerFragment"
	/**
	 * Bucket name to images. It starts as an empty HashMap so hasImages is false before the first
	 * scan, and reloadGallery relies on it being mutable when it clears it.
	 */
	private var allImages: Map<String, List<ImageItem>>? = HashMap()
	private fun countSelected(): Int {

		var count = 0

		for ((bucket, items) in selectedByBucket) {

			count += items.size
		}

		return count
	}


    /**
     * Insertion-ordered, so flattened selections come out bucket by bucket in the order buckets
     * were first chosen, not in tap order.
     */
    private val selectedByBucket = LinkedHashMap<String, ArrayList<ImageItem>>()

	/**
	 * Compared against PickerState.selectedPaths in onCameraClick; onPurchaseCheckEvent replaces
	 * it.
	 */
	private var selectionLimit = 9
	/**
	 * The done button does nothing until at least this many items are selected.
	 */
	private var minCount = 2

	/**
	 * Matched in onRequestPermissionsResult to tell the camera permission answer apart.
	 */
	private var cameraRequestCode = 1122

    private lateinit var selectedItemsAdapter: SelectedItemsAdapter

    private fun setupSelectedRecycler() {
        selectedItemsAdapter = SelectedItemsAdapter(ArrayList())
        selectedItemsAdapter.setItemListener(object : ItemListener {
            // A tap on a strip item deselects it everywhere; remove drops only the first equal
            // item in each bucket list.
            override fun onItemClicked(item: ImageItem) {

				// remove from ALL buckets
				for ((bucket, items) in selectedByBucket) {
					items.remove(item)
				}

				// deselect it as a tap on its numbered cell does: paths, numbers, points, pager,
				// strip and host
				PickerState.selectedPaths.removeAll { it == item.path }
				rebuildSelectionIndex(PickerState.selectionIndex())
				// When no points are stored for the path, an empty list still makes deselectPoints
				// refresh the pager and strip and report the result.
				deselectPoints(PickerState.instance.selectedPointsMap.remove(item.path) ?: ArrayList())
			}
        })
        requireView().findViewById<RecyclerView>(R.id.collage_selectedItemsRecyclerView).adapter = selectedItemsAdapter
        requireView().findViewById<RecyclerView>(R.id.collage_selectedItemsRecyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    }
    private val categoryAdapter = TabStripAdapter(ArrayList())

    private val tabItems = ArrayList<TabItem>()

    fun getCategoryAdapter(): TabStripAdapter {
        return categoryAdapter
    }

	/**
	 * Tab taps move the pager, and the pager's page listener moves the tabs back, so both stay on
	 * the same position; nothing is wired when the activity is gone.
	 */
	private fun setupCategoryTabs() {

		categoryAdapter.setItemClickListener(object : TabStripAdapter.OnItemClickListener {

			override fun onItemClick(position: Int) {

				requireView()
					.findViewById<ViewPager>(R.id.collage_mediaPager)
					.setCurrentItem(position, true)

				getCategoryAdapter().setSelectedPosition(position)
			}
		})

		activity
			?.let {

				val layoutManager =
					CenterLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)

				requireView()
					.findViewById<RecyclerView>(R.id.collage_recyclerViewCategoryTabs)
					.layoutManager = layoutManager

				requireView()
					.findViewById<RecyclerView>(R.id.collage_recyclerViewCategoryTabs)
					.adapter = categoryAdapter
			}
	}

	/**
	 * Each point is (tab position in tabItems, index within that tab's bucket), the same pair the
	 * pager listener reports.
	 */
	private val selectedPoints = ArrayList<Point>()

	private var pendingPosition: Int = 0


	private var cameraBusy = false

	fun getSelectionLimit(): Int = selectionLimit

	fun setSelectionLimit(selectionLimit: Int) {
		this.selectionLimit = selectionLimit
	}

	fun setShowBottomBar(showBottomBar: Boolean) {
		this.showBottomBar = showBottomBar
	}

	fun setPickerCallbacks(pickerCallbacks: PickerCallbacks) {
		this.pickerCallbacks = pickerCallbacks
	}

	fun setAllowMultiple(allowMultiple: Boolean) {
		this.allowMultiple = allowMultiple
	}

	fun setShowTopBar(showTopBar: Boolean) {
		this.showTopBar = showTopBar
	}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the top bar shown, the first camera button keeps its space but is invisible, and
        // the second label replaces the first.
        if (!showTopBar) {
            view.findViewById<RelativeLayout>(R.id.collage_topView).visibility = View.GONE
        } else {
            view.findViewById<ImageButton>(R.id.collage_done).visibility = View.VISIBLE
            view.findViewById<ImageButton>(R.id.collage_cameraButton).visibility = View.INVISIBLE
            view.findViewById<ImageButton>(R.id.collage_cameraButton2).visibility = View.GONE
            view.findViewById<TextView>(R.id.collage_selectionTypeTextView).visibility = View.GONE
            view.findViewById<TextView>(R.id.collage_selectionTypeTextView2).visibility = View.VISIBLE
        }



        setupSelectedRecycler()

		setupCategoryTabs()

		view.findViewById<ViewPager>(R.id.collage_mediaPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrolled(
				position: Int,
				positionOffset: Float,
				positionOffsetPixels: Int
			) {

			}

			// Keeps the tab strip marked and scrolled to the visible page and remembers it for
			// restoreSelection.
			override fun onPageSelected(position: Int) {

				view.findViewById<RecyclerView>(R.id.collage_recyclerViewCategoryTabs)
					.let {
						(it.adapter as TabStripAdapter).setSelectedPosition(position)
						requireView().findViewById<RecyclerView>(R.id.collage_recyclerViewCategoryTabs)
							.smoothScrollToPosition(position)


						currentPosition = position
					}

			}

			override fun onPageScrollStateChanged(state: Int) {

			}
		})

		view.findViewById<Button>(R.id.collage_selectButton).setOnClickListener {

			// Counts items in selectedByBucket, not PickerState paths.
			if (getSelectedPaths().size < 1) return@setOnClickListener
			notifySelectionChanged()
		}

		// Lives in the closure, so each created view starts its own 1500 ms window.
		var lastClick = 0L

		view.findViewById<ImageButton>(R.id.collage_done).setOnClickListener {
			// The time is stored before the minCount check, so a tap with too few items still
			// blocks the next one for 1500 ms.
			if (SystemClock.elapsedRealtime() - lastClick < 1500) return@setOnClickListener
			lastClick = SystemClock.elapsedRealtime()

			if (getSelectedPaths().size < minCount) {
				return@setOnClickListener
			}

			pickerCallbacks?.onDone()
		}

		view.findViewById<ImageButton>(R.id.collage_cameraButton).setOnClickListener {
			// The time is stored even for ignored taps, so steady tapping keeps the camera
			// blocked: taps at 0, 800 and 1600 ms fire only the first, because 1600 - 800 is still
			// under 1000.
			if (SystemClock.elapsedRealtime() - lastCameraTime >= 1000) {
				onCameraClick()
			}
			lastCameraTime = SystemClock.elapsedRealtime()
		}

		view.findViewById<ImageButton>(R.id.collage_cameraButton2).setOnClickListener {
			if (SystemClock.elapsedRealtime() - lastCameraTime >= 1000) {
				onCameraClick()
			}
			lastCameraTime = SystemClock.elapsedRealtime()
		}

		// Runs last, after the strip and tab adapters exist, because loading pushes data into
		// them.
		checkPermissionAndLoad()
	}

	private fun createPagerAdapter(
		tabItems: ArrayList<TabItem>,
		allImages: Map<String, List<ImageItem>>
	): GalleryPagerAdapter {

		val listener = object : SelectionListener {

			override fun onItemSelected(position: Int, index: Int, autoSelect: Boolean) {

				// Stored on the fragment before selectImage so notifySelectionChanged sees this
				// tap's flag.
				this@PickerFragment.autoSelect = autoSelect

				selectImage(position, index)

			}

			override fun onPointsChanged(points: ArrayList<Point>) {

				deselectPoints(points)

			}
		}

		return GalleryPagerAdapter(
			tabItems,
			childFragmentManager,
			allImages,
			allowMultiple,
            showTopBar,
		).apply {
			setSelectionListener(listener)
		}
	}

	/**
	 * First full load: builds buckets, tabs and a new pager adapter. With no images found it
	 * returns early and the empty layout stays visible, though imageIndexMap is still replaced.
	 */
	fun loadImages() {

		if (activity == null) return

		val context = activity?.applicationContext ?: return

		val result = MediaScanner.scan(context)

		val imagePaths = result.imagePaths
		imageIndexMap = result.imageIndexMap

		if (imagePaths.isEmpty()) return

		// Group images by bucket
		allImages = ImageBucketLoader.load(imagePaths)

		// hide empty state
		requireView()
			.findViewById<RelativeLayout>(R.id.collage_empty_picker_layout)
			.visibility = View.GONE

		// ================================
		// BUILD TAB ITEMS
		// ================================
		tabItems.clear()
		// selectedItemsAdapter is lateinit, so setupSelectedRecycler must have run before this.
		selectedItemsAdapter.notifyDataSetChanged()

		// The last bucket key becomes tab 0 and the others keep their key index plus one: keys [A,
		// B, All Photos] give All Photos(0), A(1), B(2), so each stored index equals its position
		// in tabItems.
		for (i in 0 until allImages!!.size) {
			val name = allImages!!.keys.toList()[i]
			if (name != "All Photos") {
				tabItems.add(TabItem(name, i + 1))
			}
		}

		// Add ALL TAB at index 0
		tabItems.add(
			0,
			TabItem(
				allImages!!.keys.toList()[allImages!!.size - 1],
				0
			)
		)

		// ================================
		// ATTACH ADAPTERS
		// ================================
		allImages?.let {

			val tabItems = tabItems

			// A new adapter replaces any earlier one, and refreshGallery and reloadGallery later
			// feed this instance through setData.
			pagerAdapter = createPagerAdapter(tabItems, it)

			val viewPager = requireView().findViewById<ViewPager>(R.id.collage_mediaPager)
			viewPager.adapter = pagerAdapter
			pagerAdapter.notifyDataSetChanged()

			val tabRecycler = requireView().findViewById<RecyclerView>(R.id.collage_recyclerViewCategoryTabs)

			(tabRecycler.adapter as TabStripAdapter)
				.setTabItems(tabItems)
		}
	}

	fun onCameraClick() {

		// The limit is checked against PickerState paths, so taps at or over it only show the
		// throttled toast.
		if (PickerState.selectedPaths.size >= selectionLimit) {
			if (System.currentTimeMillis() - lastToastTime >= 2000) {
				lastToastTime = System.currentTimeMillis()
				Toast.makeText(context, "Reached selection limit", Toast.LENGTH_SHORT).show()
			}
			return
		}

		// rootView is set in onCreateView, so this must run while the view exists or the !!
		// throws.
		if (ContextCompat.checkSelfPermission(
				rootView?.context!!,
				Manifest.permission.CAMERA
			) != PackageManager.PERMISSION_GRANTED
		) {

			requestPermissions(
				arrayOf(Manifest.permission.CAMERA),
				cameraRequestCode
			)

		} else {

			// The gallery is rescanned before the host is told to open the camera.
			refreshGallery()
			notifyPickerCallback()
		}
	}

	/**
	 * Delivered on the main thread while the fragment is registered between onCreate and
	 * onDestroy; it takes the limit from PurchaseLimits and writes the current multi-select flag
	 * back to the shared config.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onPurchaseCheckEvent(event: PurchaseEvent) {
		selectionLimit = PurchaseLimits.selectionLimit
		SelectionConfig.ALLOW_MULTIPLE = allowMultiple
	}

	override fun onDestroy() {
		super.onDestroy()
		EventBus.getDefault().unregister(this)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		rootView = inflater.inflate(R.layout.collage_fragment_picker, container, false)
		return rootView
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		EventBus.getDefault().register(this)
	}
	/**
	 * Pairs with registerMediaObserver in onStart, which always runs first, so the lateinit
	 * observer is set here.
	 */
	override fun onStop() {
		super.onStop()

		activity
			?.contentResolver
			?.unregisterContentObserver(mediaContentObserver)
	}
	override fun onPause() {
		super.onPause()
	}

	override fun onStart() {
		super.onStart()
		registerMediaObserver()
	}

	override fun onResume() {
		super.onResume()
		selectionLimit = getSelectionLimit()
		// Rescans on every resume so images deleted or added while away are reflected and vanished
		// paths are dropped.
		refreshGallery()

	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * Replaces all selection state with the given points and paths: clears every store, reloads
	 * images, then re-adds each point without checking limits or the top-bar mode.
	 */
	fun restoreSelection(imagePosition: ArrayList<Point>, pathList: ArrayList<String>) {
		selectedByBucket.clear()
		selectedPoints.clear()
		SelectionCache.points?.clear()


		PickerState.clearSelection()
		selectedItemsAdapter.setItems(getAllSelectedItems())
		requireView().findViewById<ViewPager>(R.id.collage_mediaPager).adapter?.let { (it as GalleryPagerAdapter).refresh() }
		// Builds a fresh pager adapter and tab list, which the points below are resolved against.
		loadImages()

		// Restore UI selection
		requireView().findViewById<ViewPager>(R.id.collage_mediaPager)
			.setCurrentItem(currentPosition, true)

		val tmp = HashMap<Point, Boolean>()

		var nImagePosition = ArrayList<Point>()
		var ImagePosition = ArrayList<Point>()

		// Unique positions go first, repeated ones after them
		for (i in imagePosition.indices) {

			if (tmp[imagePosition[i]] != null) {

				if (tmp[imagePosition[i]]!!) {
					ImagePosition.add(imagePosition[i])
				} else {
					nImagePosition.add(imagePosition[i])
					tmp[imagePosition[i]] = true
				}
			} else {
				nImagePosition.add(imagePosition[i])
				tmp[imagePosition[i]] = true
			}

		}

		tmp.clear()

		imagePosition.clear()
		// Repeats are kept and moved after the first occurrences: [p1, p2, p1, p3, p2] becomes
		// [p1, p2, p3, p1, p2]. The caller's list is changed in place.
		if (nImagePosition.isNotEmpty()) imagePosition.addAll(nImagePosition)
		if (ImagePosition.isNotEmpty()) imagePosition.addAll(ImagePosition)

		// Paths go to PickerState as given, independent of the points.
		for (path in pathList) {
			PickerState.addPath(path)
		}

		// Restore data internally
		for (selection in imagePosition) {
			// Each point must name an existing tab and an index inside its bucket, since
			// addSelection does no range check.
			addSelection(selection.x, selection.y)
		}

		nImagePosition.clear()
		ImagePosition.clear()

	}

	/**
	 * Removes each point and its item, then always refreshes the pager and strip and reports to
	 * the host, whatever autoSelect is.
	 */
	fun deselectPoints(pointList: ArrayList<Point>) {
		for (point in pointList) {
			try {
				// Remove selection point
				selectedPoints.remove(point)
				// Point equality is by x and y, so only the first equal point is removed per entry
				// in pointList.
				SelectionCache.points?.remove(point)

				// Find item inside grouped data
				val bucketName = tabItems[point.x].title
				val bucketList = allImages!!.getValue(bucketName)

				val item = bucketList[point.y]

				val selectedList = selectedByBucket[bucketName]

				// Remove from selectedByBucket
				selectedList?.remove(item)

			} catch (e: Exception) {
				// A point whose tab or index no longer exists is skipped, and what was already
				// removed for it stays removed.
				e.printStackTrace()
			}

		}

		(requireView().findViewById<ViewPager>(R.id.collage_mediaPager).adapter as GalleryPagerAdapter).refresh()
		selectedItemsAdapter.setItems(getAllSelectedItems())

		// Send updated paths to the callbacks
		pickerCallbacks?.onResult(
			PickerState.selectedPaths,
			selectedPoints
		)
	}

	/**
	 * Handles a tap from the pager: finds the item by tab and index, applies the top-bar rule,
	 * records it in all stores and refreshes.
	 */
	fun selectImage(position: Int, index: Int) {

		val bucketName = tabItems[position].title
        val bucketList = allImages!!.getValue(bucketName)

		// An out-of-range index returns quietly, but the tab position must already be valid for
		// the lookups above.
		if (index < 0 || index >= bucketList.size) return
        val item = bucketList[index]
        val selectedList = selectedByBucket[bucketName]

		// With the top bar shown, selection is single. Reselecting inside a bucket that already
		// has a selection clears that bucket's list and the stored points, and otherwise every
		// selection is wiped. In both modes the item is then added to the bucket's list.
		if (showTopBar) {

			if (selectedList != null) {

				selectedList.clear()
				selectedPoints.clear()
				SelectionCache.points?.clear()
				selectedItemsAdapter.notifyDataSetChanged()
			} else {

				countSelected()

				selectedPoints.clear()
				SelectionCache.points?.clear()
				selectedByBucket.clear()
				(requireView().findViewById<ViewPager>(R.id.collage_mediaPager).adapter as GalleryPagerAdapter)
					.refresh()
			}
		}

		selectedPoints.add(Point(position, index))
		SelectionCache.points?.add(Point(position, index))
		selectedByBucket.getOrPut(bucketName) { ArrayList() }.add(item)
		(requireView().findViewById<ViewPager>(R.id.collage_mediaPager).adapter as GalleryPagerAdapter)
			.refresh()


		// Send updated paths to the callbacks
		if (selectionLimit > 0 || PickerState.selectedPaths.size > 0) {
			notifySelectionChanged()

		}
	}

	/**
	 * Quiet add used by restoreSelection: updates points, cache and bucket list and the strip, but
	 * does not refresh the pager or notify the host.
	 */
	fun addSelection(position: Int, index: Int) {

		val bucketName = tabItems[position].title

		val bucketList =
			allImages!!.getValue(bucketName)

		val item = bucketList[index]

		val selectedList = selectedByBucket[bucketName]


		if (selectedList != null) {
			selectedPoints.add(Point(position, index))
			SelectionCache.points?.add(Point(position, index))
			selectedList.add(item)
		} else {
			selectedPoints.add(Point(position, index))
			SelectionCache.points?.add(Point(position, index))
			selectedByBucket[bucketName] = arrayListOf(item)
		}

		selectedItemsAdapter.setItems(getAllSelectedItems())
	}

	/**
	 * Clears PickerState, stores the path with number 0, jumps to tab 0 and asks the adapter to
	 * highlight the image's index from the last scan.
	 */
	fun selectImageByPath(imagePath: String) {

		PickerState.clearSelection()
		PickerState.selectionIndex()[imagePath] = 0

		val viewPager = view?.findViewById<ViewPager>(R.id.collage_mediaPager) ?: return

		viewPager.currentItem = 0
		pagerAdapter.notifyDataSetChanged()

		// imageIndexMap must have been filled by a scan; a path absent from it leaves nothing
		// highlighted.
		val index = imageIndexMap!![imagePath]

		if (index != null) {
			pagerAdapter.setSelectedImageIndex(index)
		}
	}

	/**
	 * Rescans and drops selected paths that no longer exist, keeping the selected tab. It does
	 * nothing until the tab strip has a selected tab, so before the first load it returns early.
	 */
	fun refreshGallery() {

		if (activity == null) return

		val context = activity?.applicationContext ?: return

		val categoryAdapter =
			requireView().findViewById<RecyclerView>(R.id.collage_recyclerViewCategoryTabs)
				.adapter as TabStripAdapter

		val currentTab = categoryAdapter.getSelectedTab() ?: return

		// Rebuild images
		val result = MediaScanner.scan(context)

		val images = result.imagePaths
		imageIndexMap = result.imageIndexMap

		if (images.isEmpty()) return

		// Keeps order and duplicates of surviving paths: [a, b, a] with b deleted becomes [a, a],
		// so the host hears of the change because 3 differs from 2.
		val before = PickerState.selectedPaths.size
		val newAll = ArrayList<String>()

		for (p in PickerState.selectedPaths) {
			if (images.contains(p)) newAll.add(p)
		}

		val after = newAll.size
		PickerState.setAll(newAll)
		rebuildSelectionIndex(PickerState.selectionIndex())

		// Report change to the callbacks
		if (before != after) {
			pickerCallbacks?.onResult(
				PickerState.selectedPaths,
				selectedPoints
			)
		}

		allImages = ImageBucketLoader.load(images)


		for ((bucketName, items) in selectedByBucket) {

			val iterator = items.iterator()

			while (iterator.hasNext()) {

				val item = iterator.next()

				// If the whole bucket is gone the lookup is null, the check is false and the item
				// stays selected; only items missing from a bucket that still exists are removed.
				val bucketItems = allImages!![bucketName]

				// Remove if item not found in an existing bucket
				if (bucketItems?.contains(item) == false) {
					iterator.remove()
				}
			}
		}

		tabItems.clear()
		selectedItemsAdapter.notifyDataSetChanged()

		for (i in 0 until allImages!!.size) {
			val name = allImages!!.keys.toList()[i]
			if (name != "All Photos") {
				tabItems.add(TabItem(name, i + 1))
			}
		}

		tabItems.add(
			0,
			TabItem(
				allImages!!.keys.toList()[allImages!!.size - 1],
				0
			)
		)

		// Push data to adapters
		(requireView().findViewById<ViewPager>(R.id.collage_mediaPager)
			.adapter as GalleryPagerAdapter)
			.setData(
				tabItems,
				allImages!!
			)


		categoryAdapter.setTabItems(tabItems)

		selectedItemsAdapter
			.setItems(getAllSelectedItems() as ArrayList<ImageItem>)
		// The tab's stored index is used as the pager page, which holds while it matches its
		// position in tabItems.
		val index = currentTab.index

		if (index >= 0) {

			categoryAdapter.setSelectedPosition(index)

			requireView()
				.findViewById<ViewPager>(R.id.collage_mediaPager)
				.setCurrentItem(index, true)
		}
	}


	/**
	 * Order follows selectedByBucket, bucket by bucket, and may differ from
	 * PickerState.selectedPaths.
	 */
	private fun getSelectedPaths(): ArrayList<String> {

		// ================================
		// FLATTEN ALL SELECTIONS
		// ================================
		val allSelected = getAllSelectedItems()

		// ================================
		// CONVERT TO PATHS
		// ================================
		val paths = allSelected.map { it.path }

		return ArrayList(paths)
	}

	/**
	 * Returns a new list each call, so callers may keep or change it without touching
	 * selectedByBucket.
	 */
	private fun getAllSelectedItems(): ArrayList<ImageItem> {

		val all = ArrayList<ImageItem>()

		for ((bucket, items) in selectedByBucket) {

			all.addAll(items)
		}

		return all
	}

	/**
	 * Reloads gallery data while keeping current selection and position
	 */
	fun reloadGallery() {

		// Unlike refreshGallery it prunes no selection; when selected items disappear it asks the
		// host to dismiss.
		if (activity == null) return

		val context = activity?.applicationContext ?: return

		val categoryAdapter =
			requireView().findViewById<RecyclerView>(R.id.collage_recyclerViewCategoryTabs)
				.adapter as TabStripAdapter

		val currentTab = categoryAdapter.getSelectedTab() ?: return

		val result = MediaScanner.scan(context)

		val images = result.imagePaths
		imageIndexMap = result.imageIndexMap

		// Compares the number of buckets holding selections with the number of scanned images;
		// pickerCallbacks must be set here or the !! throws.
		if (selectedByBucket.size > images.size) {
			pickerCallbacks!!.dismiss()
		}

		if (images.isEmpty()) {

			// No images left: clear all data
			val map = allImages as MutableMap<String, List<ImageItem>>
			// Clearing in place relies on allImages being a mutable map, and pagerAdapter must
			// already exist from loadImages.
			map.clear()
			tabItems.clear()
			pagerAdapter.setData(tabItems, map)
			return
		}

		allImages = ImageBucketLoader.load(images)


		for ((bucketName, items) in selectedByBucket) {

			for (item in items) {

				val bucketItems =
					allImages!![bucketName]

				// Selected item no longer in its bucket
				if (bucketItems?.contains(item) == false) {
					// Runs for every missing item, so the host may get several dismiss calls from
					// one change.
					pickerCallbacks?.dismiss()
				}
			}
		}

		tabItems.clear()
		selectedItemsAdapter.notifyDataSetChanged()

		for (i in 0 until allImages!!.size) {
			val name = allImages!!.keys.toList()[i]
			if (name != "All Photos") {
				tabItems.add(TabItem(name, i + 1))
			}
		}

		tabItems.add(
			0,
			TabItem(
				allImages!!.keys.toList()[allImages!!.size - 1],
				0
			)
		)

		// Push data to adapters
		(requireView().findViewById<ViewPager>(R.id.collage_mediaPager)
			.adapter as GalleryPagerAdapter)
			.setData(
				tabItems,
				allImages!!
			)


		categoryAdapter.setTabItems(tabItems)


		selectedItemsAdapter
			.setItems(getAllSelectedItems() as ArrayList<ImageItem>)

		val index = currentTab.index

		if (index >= 0) {

			categoryAdapter.setSelectedPosition(index)

			requireView()
				.findViewById<ViewPager>(R.id.collage_mediaPager)
				.setCurrentItem(index, true)
		}
	}

	/**
	 * Only the granted case is handled, which loads images; a denial leaves the empty state shown.
	 */
	private fun requestStoragePermission() {
		val callback = object : BasePermissionListener() {
			override fun onPermissionGranted(response: PermissionGrantedResponse) {
				Timber.d("Permission granted")
				loadImages()
			}
		}
		// API 29 and lower ask for write access, newer versions for read access, matching
		// checkPermissionAndLoad.
		if (Build.VERSION.SDK_INT <= 29) {
			Dexter.withContext(activity).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(callback).check()
		} else {
			Dexter.withContext(activity).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(callback).check()
		}
	}

	fun checkPermissionAndLoad() {

		val hasPermission =
			if (Build.VERSION.SDK_INT <= 29) {
				ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
			} else {
				ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
			}

		if (hasPermission) {
			// Reloads in place only when a pager adapter exists and images were loaded; otherwise
			// it performs the first full load.
			if (requireView().findViewById<ViewPager>(R.id.collage_mediaPager).adapter != null && hasImages()) {
				reloadGallery()
			} else {
				Timber.d("reloading images")
				loadImages()
			}
		} else {
			Timber.d("reloading images")
			requestStoragePermission()
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		// Check which request code is being answered
		if (requestCode == cameraRequestCode) {
			// Reads index 0 of both arrays, so it expects a one-permission result; an interrupted
			// request has none and counts as denied. Only the camera request code is handled here.
			if (permissions.getOrNull(0) == android.Manifest.permission.CAMERA && grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {

				refreshGallery()
				notifyPickerCallback()

			} else {
				// A denied or interrupted camera request shows a dialog naming the app and
				// pointing to Settings.
				PermissionHelper.showPermissionDeniedDialog(
					activity,
					PermissionHelper.getAppName()
							.toString() + " does not have access to Camera. Open Settings and enable access."
				)
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
	}

}
