// Functions that the app calls on every page of the web content.

// The bottom of the page header in CSS pixels: the app shows the page title once it scrolls past.
function getHeaderBottom() {
  var header = document.getElementById('header');
  return header ? header.getBoundingClientRect().bottom + window.scrollY : null;
}

// Opens the accordion sections named in state ("1,3"), as kept by the app's accordion links.
function setAccordionState(state) {
  var open = String(state).split(',');
  var sections = document.getElementsByClassName('accordion');
  for (var i = 0; i < sections.length; i++) {
    sections[i].style.display = open.indexOf(String(i)) >= 0 ? 'block' : 'none';
  }
}

// The number of new items of RSS feed index (uicustom rssFeeds) next to its link.
function setRSSCount(index, count) {
  var badge = document.getElementById('rss' + index);
  if (badge) badge.textContent = count > 0 ? String(count) : '';
}
