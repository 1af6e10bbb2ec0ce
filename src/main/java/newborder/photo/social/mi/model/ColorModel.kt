package newborder.photo.social.mi.model

class ColorModel {
    var color = 0
    var isSelected = false
}
