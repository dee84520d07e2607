// Views of layout fragment_music read by id (in place of the retired kotlin-android-extensions).
package kotlinx.android.synthetic.main.fragment_music

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.view.SmoothCheckBox
import com.cytebex.fonebackup.view.breadcrumbs.BreadcrumbsView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Each getter calls requireView, so reading any of them before the fragment's view exists, or
 * after it is destroyed, throws IllegalStateException. The lookup runs again on every read.
 */
val Fragment.refreshLayout_music: SmartRefreshLayout get() = requireView().findViewById(R.id.refreshLayout_music)
val Fragment.breadcrumbs_music_view: BreadcrumbsView get() = requireView().findViewById(R.id.breadcrumbs_music_view)
val Fragment.ll_music_empty: View get() = requireView().findViewById(R.id.ll_music_empty)
val Fragment.rv_music: RecyclerView get() = requireView().findViewById(R.id.rv_music)
val Fragment.tv_music_setting: View get() = requireView().findViewById(R.id.tv_music_setting)
/**
 * The two selector getters return the app's own SmoothCheckBox type, so the views under these ids
 * must be of that type in the layout, like every other declared type here.
 */
val Fragment.all_music_selector: SmoothCheckBox get() = requireView().findViewById(R.id.all_music_selector)
val Fragment.receive_music_selector: SmoothCheckBox get() = requireView().findViewById(R.id.receive_music_selector)
val Fragment.rv_receive_music: RecyclerView get() = requireView().findViewById(R.id.rv_receive_music)
